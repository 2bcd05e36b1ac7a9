/*
 * Screen opened from the published-pages list. Its toolbar carries a return icon, and a home icon
 * opens HomeActivity.
 */
package com.calbeno.smartsupport.Views.AskAnExpert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

public class AskExpertDisplayActivity extends ActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_expert_display);

        Toolbar toolbar = findViewById(R.id.MyAppBar);
        toolbar.setNavigationIcon(R.drawable.return_icon);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The return icon goes through onBackPressed, so it acts like the system back button.
        toolbar.setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView homeIcon = findViewById(R.id.goHome);
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flags are added to this intent.
                Intent intent = new Intent(AskExpertDisplayActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
    }
}
