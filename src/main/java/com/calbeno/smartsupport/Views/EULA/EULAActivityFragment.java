/*
 * Shows the pending EULA held by the SmartSupport singleton and drives its two outcomes. The
 * accept button starts disabled and a touch listener on the scroll view enables it once the
 * visible bottom comes within 10 pixels of the content's end. Tapping accept runs SignEULATask
 * with the stored access token, then either goes to Home or reports a critical failure through the
 * host. Decline asks for confirmation, then clears the session and restarts at the login screen in
 * a fresh task. The fields are set in onCreateView and read later by the listeners, so every
 * handler depends on that method having run.
 */
package com.calbeno.smartsupport.Views.EULA;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.Tasks.ConditionalTaskHandler;
import com.calbeno.smartsupport.Tasks.SignEULATask;
import com.calbeno.smartsupport.Views.Home.HomeActivity;
import com.calbeno.smartsupport.Views.Login.LoginActivity;

/*
This fragment displays the EULA information, and allows the user to either approve
or decline the EULA. Logic for handling those actions are also present here
 */

public class EULAActivityFragment extends Fragment {

    //  Backing fields
    private ScrollView license_text_scrollView;
    /**
     * Assigned later in onCreateView than the touch listener is registered, but before the view is
     * returned, so the listener always finds it set once touches can arrive.
     */
    private Button acceptButton;
    /**
     * Hint shown until the user reaches the end of the text, then hidden for good.
     */
    private TextView licenseNotice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_eula, container, false);

        //  Set EULA title value
        TextView eula_title_TextView = (TextView) view.findViewById(R.id.eula_title_text);
        // Requires SmartSupport to already hold the pending EULA; a null result would throw on
        // getTitle while the view is being built.
        eula_title_TextView.setText(SmartSupport.getInstance().getEULA().getTitle());

        //  Enable the accept button once the license text has been scrolled to the bottom
        licenseNotice = (TextView) view.findViewById(R.id.eula_license_notice_text);
        license_text_scrollView = (ScrollView) view.findViewById(R.id.eula_license_text_scrollview);
        license_text_scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A ScrollView holds its content as a child, so the last child's bottom edge is
                // the full content height in scroll coordinates.
                View view = license_text_scrollView.getChildAt(license_text_scrollView.getChildCount()-1);
                // How far the content still extends below the visible window: content bottom 2400,
                // view height 800 and scrollY 1595 give 2400 - 2395 = 5, which passes the check
                // below.
                int diff = (view.getBottom()-(v.getHeight()+v.getScrollY()));

                //  Within 10 pixels of the bottom counts as having reached it
                if (diff <= 10) {
                    // Nothing in this class disables the button again, so scrolling back up keeps
                    // accept available.
                    acceptButton.setEnabled(true);
                    acceptButton.setBackgroundColor(getResources().getColor(R.color.calbeno_green));
                    licenseNotice.setVisibility(View.GONE);
                }
                // Returning false leaves the event unconsumed so the ScrollView still scrolls; the
                // check runs on every touch event, including each move during a drag.
                return false;
            }
        });

        //  Set EULA description value
        TextView eula_license_TextView = (TextView) view.findViewById(R.id.eula_license_text);
        // Markup in the details becomes formatted spans instead of showing as literal tags.
        eula_license_TextView.setText(Html.fromHtml(SmartSupport.getInstance().getEULA().getDetails()));

        //  Configure EULA accept button
        acceptButton = (Button) view.findViewById(R.id.eula_accept_button);
        // Stays disabled until the scroll check fires, which is also the only point where its
        // green background is applied.
        acceptButton.setEnabled(false);
        acceptButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //  User has accepted the EULA, so invoke the API to sign the EULA
                callEULASignAPI();

            }
        });

        //  Configure EULA decline button
        Button declineButton = (Button) view.findViewById(R.id.eula_decline_button);
        declineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //  User has declined the EULA, so ask for confirmation
                confirmEULADecline();

            }
        });

        // Set fonts
        Typeface latoRegularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        eula_title_TextView.setTypeface(latoRegularFont);
        eula_license_TextView.setTypeface(latoRegularFont);
        acceptButton.setTypeface(latoRegularFont);
        declineButton.setTypeface(latoRegularFont);
        
        return view;

    }

    /**
     * The access token is read at click time, not when the view was built.
     */
    private void callEULASignAPI() {

        String accessToken = SmartSupport.getInstance().getAccessToken(getActivity());
        // Success starts Home and finishes the host activity; failure passes a localized
        // message to the host's handleCriticalFailure. Both branches call getActivity(), so they
        // need the fragment still attached when the task reports back.
        ConditionalTaskHandler taskHandler = new ConditionalTaskHandler() {
            public void success() {

                //  The user has accepted the EULA, so redirect to the Home page
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();

            }
            public void failure() {

                //  Handle EULA sign failure
                ((ActivityBase)getActivity()).handleCriticalFailure(getActivity().getString(R.string.error_eula_acceptance));

            }
        };
        // Both the task and the failure path cast the host to ActivityBase, so this fragment must
        // be hosted by an ActivityBase subclass.
        SignEULATask task = new SignEULATask(((ActivityBase)getActivity()), taskHandler, accessToken);
        task.execute();

    }

    /**
     * Nothing changes until the positive button is pressed; Cancel, a back press or an outside tap
     * only dismisses the dialog, because it is cancelable, and leaves the EULA screen as it was.
     */
    private void confirmEULADecline() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.confirm_decline_eula_title);
        alertDialog.setMessage(R.string.confirm_decline_eula_message);
        alertDialog.setCancelable(true);

        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                //  User has confirmed declining the EULA

                //  Reset saved session
                SmartSupport.getInstance().clearUserSession(getActivity());

                //  Redirect the user back to the login page in a fresh task
                //  and finish the current activity
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // back from Login cannot return to the EULA or to anything opened before it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();

            }
        });

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                //  User has opted not to decline the EULA
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();

    }

}
