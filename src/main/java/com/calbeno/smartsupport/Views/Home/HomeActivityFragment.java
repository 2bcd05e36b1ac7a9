/*
 * Builds the home menu: seven tappable tiles each start one feature activity, and three of them
 * also pass a displayType extra of "root". After wiring the tiles and fonts, it checks the session
 * user from the SmartSupport singleton. With no user, it shows a dialog that restarts the app at
 * StartActivity in a cleared task. With a user whose region is the text "null", it shows a prompt
 * leading to UserProfileActivity, at most once per session. That once-per-session flag lives on
 * the singleton, so it survives re-creation of this fragment.
 */
package com.calbeno.smartsupport.Views.Home;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.StartActivity;
import com.calbeno.smartsupport.User;
import com.calbeno.smartsupport.Views.AskAnExpert.AskExpertActivity;
import com.calbeno.smartsupport.Views.RMA.RMAAboutActivity;
import com.calbeno.smartsupport.Views.Resources.ResourcesActivity;
import com.calbeno.smartsupport.Views.ServiceRequest.ServiceRequestAboutActivity;
import com.calbeno.smartsupport.Views.Troubleshooting.TroubleshootingActivity;
import com.calbeno.smartsupport.Views.UserProfile.UserProfileActivity;
import com.calbeno.smartsupport.Views.Videos.VideosActivity;
import com.calbeno.smartsupport.Views.Warranty.WarrantyAboutActivity;

public class HomeActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        //  RMA button
        LinearLayout rmaButton = (LinearLayout) view.findViewById(R.id.home_rma_button);
        rmaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tile starts its activity on top without finishing the host, so back returns
                // to this menu.
                Intent intent = new Intent(getActivity(), RMAAboutActivity.class); 
                startActivity(intent);

            }
        });

        //  Videos button
        LinearLayout videosButton = (LinearLayout) view.findViewById(R.id.home_videos_button);
        videosButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), VideosActivity.class); 
                // Only Videos, Troubleshooting and Resources send displayType "root"; the other
                // four tiles start their activities with no extras.
                intent.putExtra("displayType", "root");
                startActivity(intent);

            }
        });

        //  Troubleshooting button
        LinearLayout troubleshootingButton = (LinearLayout) view.findViewById(R.id.home_troubleshooting_button);
        troubleshootingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), TroubleshootingActivity.class); 
                intent.putExtra("displayType", "root");
                startActivity(intent);

            }
        });

        //  Warranty button
        LinearLayout warrantyButton = (LinearLayout) view.findViewById(R.id.home_warranty_button);
        warrantyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), WarrantyAboutActivity.class); 
                startActivity(intent);

            }
        });

        //  Service Request button
        LinearLayout serviceRequestButton = (LinearLayout) view.findViewById(R.id.home_service_request_button);
        serviceRequestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ServiceRequestAboutActivity.class); 
                startActivity(intent);

            }
        });

        //  Resources button
        LinearLayout resourcesButton = (LinearLayout) view.findViewById(R.id.home_resources_button);
        resourcesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), ResourcesActivity.class);
                intent.putExtra("displayType", "root");
                startActivity(intent);

            }
        });

        //  Ask an Expert button
        LinearLayout expertButton = (LinearLayout) view.findViewById(R.id.home_expert_button);
        expertButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), AskExpertActivity.class);
                startActivity(intent);

            }
        });

        // Set fonts
        Typeface latoRegularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        ((TextView) view.findViewById(R.id.home_rma_title)).setTypeface(latoRegularFont);
        ((TextView) view.findViewById(R.id.home_rma_subtitle)).setTypeface(latoRegularFont);
        ((TextView) view.findViewById(R.id.home_videos_title)).setTypeface(latoRegularFont);
        ((TextView) view.findViewById(R.id.home_videos_subtitle)).setTypeface(latoRegularFont);
        ((TextView) view.findViewById(R.id.home_troubleshooting_title)).setTypeface(latoRegularFont);
        ((TextView) view.findViewById(R.id.home_troubleshooting_subtitle)).setTypeface(latoRegularFont);
        ((TextView) view.findViewById(R.id.home_warranty_title)).setTypeface(latoRegularFont);
        ((TextView) view.findViewById(R.id.home_warranty_subtitle)).setTypeface(latoRegularFont);
        ((TextView) view.findViewById(R.id.home_service_request_title)).setTypeface(latoRegularFont);
        ((TextView) view.findViewById(R.id.home_service_request_subtitle)).setTypeface(latoRegularFont);
        ((TextView) view.findViewById(R.id.home_resources_title)).setTypeface(latoRegularFont);
        ((TextView) view.findViewById(R.id.home_resources_subtitle)).setTypeface(latoRegularFont);
        ((TextView) view.findViewById(R.id.home_expert_title)).setTypeface(latoRegularFont);
        ((TextView) view.findViewById(R.id.home_expert_subtitle)).setTypeface(latoRegularFont);

        // Check for incomplete profile
        User user = SmartSupport.getInstance().getUser();
        // A missing user at this point is treated as an expired session rather than an error.
        if (user != null) {

            //  Show alert for incomplete profile if necessary
            boolean hasShownIncompleteProfilePopup = SmartSupport.getInstance().getHasShownIncompleteProfilePopup();
            // Compares against the literal string "null", not a Java null: a region stored as that
            // text triggers the prompt, while an actual null or any other value skips it. The flag
            // is checked first so the prompt is not repeated once shown.
            if (!hasShownIncompleteProfilePopup && "null".equals(user.getRegion())) {

                //  We only want to show the alert once per session
                SmartSupport.getInstance().setHasShownIncompleteProfilePopup(true);

                //  Present alert to user
                showAlert("Your user profile is missing a region. Please complete your profile.");

            }

        } else {

            //  User could not be resolved
            showSessionAlert("Your session expired");

        }

        return view;
    }

    /**
     * Cancel passes a null listener, so it only dismisses the dialog. Edit Profile opens
     * UserProfileActivity on top of Home without finishing it, so back returns here. The dialog
     * keeps the default cancelable setting.
     */
    private void showAlert(String content) {

        new AlertDialog.Builder(getActivity())
                .setTitle("Incomplete Profile")
                .setMessage(content)
                .setPositiveButton("Edit Profile", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        //  Redirect to Edit Profile
                        Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                        startActivity(intent);

                    }
                })
                .setNegativeButton("Cancel", null)
                .setIcon(R.drawable.warning_icon)
                .show();

    }

    /**
     * Only the OK button leads to the redirect; dismissing the dialog any other way closes it and
     * leaves the user on Home.
     */
    private void showSessionAlert(String content) {

        new AlertDialog.Builder(getActivity())
                .setTitle("Session Expired")
                .setMessage(content)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        //  Redirect to Start Page
                        //  We complete the current activity too
                        Intent intent = new Intent(getActivity(), StartActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the current task, so StartActivity
                        // becomes its only activity and back cannot reach Home.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Dereferences getActivity() when OK is pressed, so this relies on the
                        // fragment still being attached at that moment.
                        getActivity().finish();

                    }
                })
                .setIcon(R.drawable.warning_icon)
                .show();

    }

}
