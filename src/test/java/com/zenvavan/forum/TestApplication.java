package com.zenvavan.forum;

import com.facebook.soloader.SoLoader;

import forumserver.ForumServer;

/**
 * The host's part: Fresco's native loader in test mode, and a fresh forum server stand-in at the
 * address of the app's forum_server setting before the app starts.
 */
public class TestApplication extends MyApplication {

    public static ForumServer server;

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            // The static server outlives the previous test's application; stopping it frees the
            // address.
            if (server != null) {
                server.stop();
            }
            server = new ForumServer("stubs/server/forumserver/forum-data.json");
            server.start(getString(R.string.forum_server));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Runs after the server starts, so prepare can edit its data, and before super.onCreate
        // reads that data.
        prepare();
        super.onCreate();
    }

    /** What a test sets up before the app starts: the server's data, a signed-in user. */
    protected void prepare() {
    }
}
