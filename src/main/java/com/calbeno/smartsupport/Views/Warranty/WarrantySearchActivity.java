/*
 * Hosts the warranty search screen. It loads the layout, sets up the toolbar so its navigation
 * icon goes back, and hands the home icon's intent to confirmNavigate rather than starting it
 * directly.
 */
package com.calbeno.smartsupport.Views.Warranty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

public class WarrantySearchActivity extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty_search);

        //use the class Toolbar from the support library instead of androids API level 21 only Toolbar
        Toolbar myToolbar = (Toolbar) findViewById(R.id.MyAppBar);
        // The return icon set below replaces this one on the same toolbar.
        myToolbar.setNavigationIcon(R.drawable.menuicon);

        myToolbar.setTitle("");

        myToolbar.setNavigationIcon(R.drawable.return_icon);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // To go home from any screen
        ImageView goHome = (ImageView) findViewById(R.id.goHome);
        goHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(WarrantySearchActivity.this, HomeActivity.class);
                // Unlike the display screen, the home intent goes through the base class's
                // confirmNavigate instead of startActivity.
                confirmNavigate(intent);
            }
        });
    }
}
