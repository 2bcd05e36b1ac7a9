/*
 * Shows the creation layout with two ways out: a back arrow in the toolbar that leaves at once,
 * and a home icon that asks for confirmation first; no other work happens here.
 */
package com.calbeno.smartsupport.Views.RMA;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

public class RMACreateActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rma_create);

        Toolbar toolbar = (Toolbar) findViewById(R.id.MyAppBar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.return_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow acts like the system back button and does not ask first, unlike the
                // home icon.
                onBackPressed();
            }
        });

        ImageView goHome = (ImageView) findViewById(R.id.goHome);
        goHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The home screen starts only after the user answers yes in confirmNavigate's
                // dialog, and this screen stays in the back stack beneath it.
                Intent intent = new Intent(RMACreateActivity.this, HomeActivity.class);
                confirmNavigate(intent);
            }
        });
    }
}
