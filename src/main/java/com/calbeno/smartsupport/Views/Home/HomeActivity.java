/*
 * Sets the home layout, installs the toolbar with a menu icon and no title as the action bar, and
 * hooks the side drawer to it.
 */
package com.calbeno.smartsupport.Views.Home;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;

/*
Home menu; see HomeActivityFragment for the feature tiles
 */

public class HomeActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.MyAppBar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.menuicon);
        setSupportActionBar(toolbar);
        // This must come after setContentView, because setupDrawer adds its list to the drawer
        // layout and takes over the toolbar's navigation icon.
        setupDrawer(toolbar);
    }
}
