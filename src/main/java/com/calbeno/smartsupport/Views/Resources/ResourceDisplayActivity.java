/*
 * Sets up the screen for a single resource. Its toolbar has no title and its navigation icon works
 * as back, and its home icon opens HomeActivity.
 */
package com.calbeno.smartsupport.Views.Resources;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

public class ResourceDisplayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resource_display);

        Toolbar toolbar = (Toolbar) findViewById(R.id.MyAppBar);
        toolbar.setNavigationIcon(R.drawable.return_icon);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        // Tapping the toolbar's navigation icon does the same as the system back action and
        // returns to whichever screen launched this one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //noinspection deprecation
                onBackPressed();
            }
        });

        final ImageView goHome = (ImageView) findViewById(R.id.goHome);
        goHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This starts HomeActivity directly and does not go through the confirmNavigate
                // step that ResourcesActivity uses.
                Intent nextActivity = new Intent(ResourceDisplayActivity.this, HomeActivity.class);
                startActivity(nextActivity);
            }
        });




    }
}
