package com.calbeno.smartsupport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calbeno.smartsupport.Views.EULA.EULAActivity;
import com.calbeno.smartsupport.Views.EULA.EULADisplayActivity;
import com.calbeno.smartsupport.Views.Home.HomeActivity;
import com.calbeno.smartsupport.Views.UserProfile.UserProfileActivity;

/*
Base of every screen: the side drawer, the confirmation before leaving a screen, and the
handlers for the failures that the web service reports (they may be called off the main thread)
*/

public class ActivityBase extends AppCompatActivity {

    private static final int DRAWER_WIDTH_DP = 240;

    //  Set by subclasses before setupDrawer; setupDrawer looks it up when they do not
    protected DrawerLayout drawerLayout;

    //  The toolbar's navigation icon opens a drawer with the screens nothing else opens
    protected void setupDrawer(Toolbar toolbar) {
        if (drawerLayout == null) {
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        }
        final Class<?>[] screens = {HomeActivity.class, UserProfileActivity.class, EULADisplayActivity.class};
        final ListView drawerList = new ListView(this);
        drawerList.setBackgroundColor(Color.WHITE);
        drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.menu_home), getString(R.string.menu_my_profile), getString(R.string.menu_license_agreement)}));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(drawerList);
                startActivity(new Intent(ActivityBase.this, screens[position]));
            }
        });
        int width = (int) (DRAWER_WIDTH_DP * getResources().getDisplayMetrics().density);
        drawerLayout.addView(drawerList, new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(drawerList);
            }
        });
    }

    //  Asks before leaving the current screen; yes starts the intent
    public void confirmNavigate(final Intent intent) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.are_you_sure)
                .setMessage(R.string.confirm_dialog_text)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(intent);
                    }
                }).create().show();
    }

    //  The user has not accepted the latest EULA: present it
    public boolean handleEulaAcceptanceFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ActivityBase.this, EULAActivity.class));
            }
        });
        return true;
    }

    public boolean handleDisabledAccount(String message) {
        return handleCriticalFailure(message);
    }

    //  Shows the message; OK ends the session and starts over at the start screen
    public boolean handleCriticalFailure(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(ActivityBase.this)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SmartSupport.getInstance().clearUserSession(ActivityBase.this);
                                Intent intent = new Intent(ActivityBase.this, StartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }).create().show();
            }
        });
        return true;
    }
}
