/*
 * Shows the RMA landing screen with its app bar and navigation drawer. onCreate sets the layout,
 * assigns the inherited drawerLayout field, installs the toolbar as the action bar and then calls
 * setupDrawer. The home icon opens HomeActivity through confirmNavigate rather than starting it
 * directly.
 */
package com.calbeno.smartsupport.Views.RMA;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

public class RMAAboutActivity extends ActivityBase {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rma_about);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.MyAppBar);
        // The title is blanked before setSupportActionBar, so no activity label appears in the
        // bar.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.menuicon);
        setSupportActionBar(toolbar);

        // setupDrawer runs after setSupportActionBar, so the toolbar is already the action bar by
        // then.
        setupDrawer(toolbar);
        
        ImageView homeButton = (ImageView) findViewById(R.id.goHome);
        homeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                final Intent intent = new Intent(RMAAboutActivity.this, HomeActivity.class);
                confirmNavigate(intent);
            }

        });
    }
}
