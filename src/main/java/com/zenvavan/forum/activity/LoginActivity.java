/*
 * An activity with no code of its own; publishing while signed out starts it.
 */
package com.zenvavan.forum.activity;

import android.support.v7.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {
}
