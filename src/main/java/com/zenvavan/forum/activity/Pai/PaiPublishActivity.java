/*
 * An activity with no code of its own; the Pai publish action starts it when signed in.
 */
package com.zenvavan.forum.activity.Pai;

import android.support.v7.app.AppCompatActivity;

public class PaiPublishActivity extends AppCompatActivity {
}
