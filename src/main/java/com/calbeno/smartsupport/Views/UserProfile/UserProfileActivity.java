/*
 * Gives the profile screen the side drawer, opened from the toolbar's menu icon, together with a
 * home icon that asks before leaving.
 */
package com.calbeno.smartsupport.Views.UserProfile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

/*
Edit profile screen; see UserProfileActivityFragment for the form
 */

public class UserProfileActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // Taken from the layout before setupDrawer, which adds its screen list into this drawer.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.MyAppBar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.menuicon);
        setSupportActionBar(toolbar);
        // The drawer's home entry starts the home screen directly, without the confirmation that
        // the home icon below asks for.
        setupDrawer(toolbar);

        ImageView homeButton = (ImageView) findViewById(R.id.goHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, HomeActivity.class);
                // After a yes, the profile screen stays in the back stack beneath the home screen.
                confirmNavigate(intent);
            }
        });
    }
}
