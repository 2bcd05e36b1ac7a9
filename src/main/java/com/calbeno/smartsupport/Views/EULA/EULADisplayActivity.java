/*
 * Read-only screen for the EULA the user already accepted; its layout carries the fragment that
 * renders the text. onCreate installs the toolbar as the action bar, hands it to ActivityBase's
 * setupDrawer for the navigation drawer, and wires the home icon. Unlike EULAActivity, the back
 * key keeps its default behaviour here.
 */
package com.calbeno.smartsupport.Views.EULA;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

/*
This screen displays the EULA that was accepted by the current user

See EULADisplayActivityFragment for the supporting logic
 */

public class EULADisplayActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //  Wire-up activity framework
        setContentView(R.layout.activity_eula_display);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.MyAppBar);
        toolbar.setNavigationIcon(R.drawable.menuicon);
        // An empty title keeps the toolbar from showing the activity label.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setupDrawer(toolbar);

        //  Handle home button click
        ImageView homeButton = (ImageView) findViewById(R.id.goHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(EULADisplayActivity.this, HomeActivity.class);
                // Navigation goes through ActivityBase.confirmNavigate rather than startActivity
                // directly, so the base class decides how the move to Home happens.
                confirmNavigate(intent);

            }
        });

    }

}
