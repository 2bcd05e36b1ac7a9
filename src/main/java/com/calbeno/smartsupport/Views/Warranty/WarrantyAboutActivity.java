/*
 * Hosts the warranty landing screen. onCreate sets the layout, stores the drawer layout in the
 * drawerLayout field inherited from ActivityBase, installs the toolbar as the action bar with an
 * empty title and passes it to setupDrawer. It then wires the home icon to build a HomeActivity
 * intent and hand it to confirmNavigate rather than starting it directly.
 */
package com.calbeno.smartsupport.Views.Warranty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

public class WarrantyAboutActivity extends ActivityBase
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty_about);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.MyAppBar);
        myToolbar.setNavigationIcon(R.drawable.menuicon);
        myToolbar.setTitle("");
        myToolbar.setNavigationIcon(R.drawable.menuicon);
        setSupportActionBar(myToolbar);
        setupDrawer(myToolbar);

        ImageView goHome = (ImageView)findViewById(R.id.goHome);
        goHome.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        Intent home = new Intent(WarrantyAboutActivity.this, HomeActivity.class);
                        confirmNavigate(home);
                    }
                }
        );
    }
}
