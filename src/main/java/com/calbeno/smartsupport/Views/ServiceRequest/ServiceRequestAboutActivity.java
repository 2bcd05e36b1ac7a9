/*
 * Shows the service request about screen inside the app's navigation drawer. The toolbar becomes
 * the action bar and carries the drawer's menu icon. The home icon passes a HomeActivity intent to
 * the inherited confirmNavigate instead of starting it directly.
 */
package com.calbeno.smartsupport.Views.ServiceRequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

public class ServiceRequestAboutActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Inflate the ServiceRequestAboutActivity's view:
        setContentView(R.layout.activity_service_request_about);

        //Setup Drawer
        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Toolbar appToolbar = (Toolbar) findViewById(R.id.MyAppBar);
        appToolbar.setNavigationIcon(R.drawable.menuicon);
        // An empty title keeps the toolbar showing only the menu icon, with no activity label.
        appToolbar.setTitle("");
        appToolbar.setNavigationIcon(R.drawable.menuicon);
        setSupportActionBar(appToolbar);
        setupDrawer(appToolbar);

        // Setup home button click listener:
        ImageView goHomeImageView = (ImageView)findViewById(R.id.goHome);
        goHomeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goHomeIntent = new Intent(ServiceRequestAboutActivity.this, HomeActivity.class);
                confirmNavigate(goHomeIntent);
            }
        });

    }
}
