/*
 * Hosts the videos screen and sets its toolbar from the "displayType" extra. A missing value or
 * "root" gets the menu icon, the support action bar and setupDrawer. "child" gets a back arrow
 * that calls onBackPressed and a drawer locked closed. The header logo routes to HomeActivity
 * through confirmNavigate.
 */
package com.calbeno.smartsupport.Views.Videos;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

/**
 *  Videos Activity
 */
public class VideosActivity extends ActivityBase
{

  @Override
  protected void onCreate( Bundle savedInstanceState )
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_videos);
    // drawerLayout is not declared here, so it comes from ActivityBase; it must be set before
    // setupDrawer or setDrawerLockMode uses it.
    drawerLayout = findViewById( R.id.drawer_layout );

    // Get Layout items
    Toolbar toolbar = findViewById(R.id.MyAppBar);

    toolbar.setNavigationIcon( R.drawable.menuicon );
    toolbar.setTitle("");

    // The launching intent must carry extras. Any value other than a missing one, "root" or
    // "child" matches neither branch, so the toolbar keeps the menu icon set above but gets no
    // action bar, drawer setup or navigation listener.
    String displayType = getIntent().getExtras().getString("displayType");

    if (displayType == null || displayType.equals("root"))
    {
      toolbar.setNavigationIcon( R.drawable.menuicon );
      setSupportActionBar(toolbar);
      setupDrawer(toolbar);
    }
    else if (displayType.equals("child"))
    {
      // Child screens go back instead of opening the side menu
      toolbar.setNavigationIcon( R.drawable.return_icon );
      toolbar.setNavigationOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          onBackPressed();
        }
      });
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    // Center main header logo
    ImageView go_home = findViewById(R.id.goHome);
    go_home.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent homeIntent = new Intent(VideosActivity.this, HomeActivity.class);
        // The home logo goes through ActivityBase's confirmNavigate with the intent instead of
        // calling startActivity directly.
        confirmNavigate(homeIntent);
      }
    });
  }
}
