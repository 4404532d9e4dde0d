/*
 * Inflates the main layout, places a HomeFragment in fl_content on a fresh start, and opens the
 * drawer on its start edge when asked.
 */
package com.zenvavan.forum;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;

import com.zenvavan.forum.fragment.HomeFragment;

public class MainTabActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // After recreation the fragment manager restores the existing fragment itself, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new HomeFragment()).commit();
        }
    }

    /**
     * 打开侧边栏
     */
    public void showshawdon() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
    }
}
