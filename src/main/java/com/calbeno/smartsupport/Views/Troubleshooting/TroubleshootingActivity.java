package com.calbeno.smartsupport.Views.Troubleshooting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

public class TroubleshootingActivity extends ActivityBase {

    /**
     * Sets up the action bar and drawer based on whether the
     * activity was loaded from the root node or a child node in troubleshooting
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshooting);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.MyAppBar);
        toolbar.setTitle("");

        // Bundle extras to determine whether this was called from root menu or
        // a child node
        Bundle extras = getIntent().getExtras();
        String displayType = extras.getString("displayType");
        if (displayType == null || displayType.equals("root")) {

            toolbar.setNavigationIcon(R.drawable.menuicon);
            setSupportActionBar(toolbar);
            setupDrawer(toolbar);

        } else if (displayType.equals("child")) {

            toolbar.setNavigationIcon(R.drawable.return_icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Handle click on home icon
        ImageView goHome = (ImageView) findViewById(R.id.goHome);

        goHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TroubleshootingActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
    }
}
