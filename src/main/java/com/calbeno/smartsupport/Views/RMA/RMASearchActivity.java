/*
 * Hosts the RMA search screen, whose layout carries the number-entry fragment. onCreate sets up
 * the toolbar's back arrow to call onBackPressed and gives the home icon an intent to
 * HomeActivity. That intent is passed to confirmNavigate rather than started directly.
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

public class RMASearchActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rma_search);

        Toolbar RMAToolbar = (Toolbar) findViewById(R.id.MyAppBar);
        RMAToolbar.setNavigationIcon(R.drawable.menuicon);
        RMAToolbar.setTitle("");
        // This second setNavigationIcon call replaces the menu icon set two lines above, so the
        // return icon is what shows.
        RMAToolbar.setNavigationIcon(R.drawable.return_icon);

        RMAToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

        ImageView goHome = (ImageView) findViewById(R.id.goHome);

        goHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RMASearchActivity.this, HomeActivity.class);
                confirmNavigate(intent);
            }
        });

    }

}
