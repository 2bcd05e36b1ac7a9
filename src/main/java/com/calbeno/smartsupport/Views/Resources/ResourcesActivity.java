/*
 * Hosts the resource list screen in one of two modes, chosen by the displayType extra. Root mode
 * shows a menu icon and sets up the navigation drawer from ActivityBase. Child mode shows a back
 * icon and locks the drawer closed. The home icon sends its HomeActivity intent through
 * confirmNavigate rather than starting it directly.
 */
package com.calbeno.smartsupport.Views.Resources;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

public class ResourcesActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resources);
        drawerLayout = findViewById(R.id.drawer_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.MyAppBar);
        toolbar.setNavigationIcon(R.drawable.menuicon);
        toolbar.setTitle("");

        // getExtras() is used without a null check, so callers must launch this activity with
        // extras. A missing displayType counts as root.
        final String displayType = getIntent().getExtras().getString("displayType");
        // A value other than null, root or child matches neither branch. The screen then keeps the
        // menu icon but has no drawer setup and no action bar.
        if(displayType == null || displayType.equals("root") )
        {
            toolbar.setNavigationIcon(R.drawable.menuicon);
            setSupportActionBar(toolbar);
            setupDrawer(toolbar);
        }
        else if(displayType.equals("child"))
        {
            // Child mode never installs the toolbar as the action bar. It only swaps the icon and
            // handles the navigation click itself.
            toolbar.setNavigationIcon(R.drawable.return_icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //noinspection deprecation
                    onBackPressed();
                }
            });
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }




        // user clicks on go home button
        final ImageView goHome = (ImageView) findViewById(R.id.goHome);
        goHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent nextActivity = new Intent(ResourcesActivity.this, HomeActivity.class);
                confirmNavigate(nextActivity);

            }
        });


    }


}
