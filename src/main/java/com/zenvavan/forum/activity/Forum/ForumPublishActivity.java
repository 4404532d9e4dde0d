/*
 * An activity with no code of its own; AppUtils.openForumPublish starts it.
 */
package com.zenvavan.forum.activity.Forum;

import android.support.v7.app.AppCompatActivity;

public class ForumPublishActivity extends AppCompatActivity {
}
