/*
 * Hosts the Ask an Expert screen. onCreate sets up the layout, an untitled toolbar tied to the
 * navigation drawer, and a home shortcut. onBackPressed asks for confirmation before the user
 * leaves.
 */
package com.calbeno.smartsupport.Views.AskAnExpert;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

public class AskExpertActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_expert);

        // drawerLayout is inherited from ActivityBase; it is assigned here, ahead of the
        // setupDrawer call.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        Toolbar toolbar = findViewById(R.id.MyAppBar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.menuicon);
        setSupportActionBar(toolbar);
        setupDrawer(toolbar);

        ImageView homeIcon = findViewById(R.id.goHome);
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flags are added to this intent.
                Intent intent = new Intent(AskExpertActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
            .setTitle(R.string.are_you_sure)
            .setMessage(R.string.confirm_dialog_text)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // AskExpertActivity.super reaches the parent's onBackPressed from inside the
                    // listener; calling this class's override would only show the dialog again.
                    // Cancel has a null listener, so it just dismisses the dialog.
                    AskExpertActivity.super.onBackPressed();
                }
            }).create().show();
    }
}
