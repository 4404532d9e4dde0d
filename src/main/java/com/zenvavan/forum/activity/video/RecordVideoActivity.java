/*
 * An activity with no code of its own; it starts once the camera permissions are granted.
 */
package com.zenvavan.forum.activity.video;

import android.support.v7.app.AppCompatActivity;

public class RecordVideoActivity extends AppCompatActivity {
}
