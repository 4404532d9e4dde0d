/*
 * Relies on HomeFragmentTest's waitFor and idle to let background requests and main-looper work
 * finish. Rows are read one at a time because the RecyclerView only holds views for laid-out
 * positions. The NATIVE graphics mode makes the final draw produce real pixels.
 */
package com.zenvavan.forum;

import static com.zenvavan.forum.fragment.HomeFragmentTest.idle;
import static com.zenvavan.forum.fragment.HomeFragmentTest.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, not a test: launches the manifest's launcher under Robolectric against the forum server
 * stand-in, waits for page 1, prints what the home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenStart {

    @Test
    public void start() throws Exception {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.home_recyclerview);
        // More than 2 rows means at least one post besides the header and footer, which are always
        // counted.
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        System.out.println("title: " + ((TextView) activity.findViewById(R.id.tv_hometitle)).getText());
        System.out.println("weather: " + ((TextView) activity.findViewById(R.id.tv_weather)).getText());
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and idling first lets the layout manager lay out row i; findViewByPosition
            // returns null for rows that have no view.
            list.scrollToPosition(i);
            idle(10);
            TextView view = (TextView) list.getLayoutManager().findViewByPosition(i);
            // The last index is the footer: 12 rows print entries 1 to 10 and then the footer at
            // 11.
            System.out.println((i + 1 < list.getAdapter().getItemCount() ? "entry: " : "footer: ") + view.getText());
        }
        // Scrolls back to the top so that the drawn window shows the header.
        list.scrollToPosition(0);
        idle(10);
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // Fails if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window: target/home.png");
    }
}
