/*
 * Lets the signed-in user send a question to a chosen department. onCreateView inflates the form,
 * applies Lato fonts and fills the department spinner from User.dept. The submit button calls
 * callSubmit, which validates an AskAnExpertObject built from the user's name and email plus the
 * form, then posts it as JSON. While the request runs, the sending text and progress bar are
 * visible and the button cannot be clicked. The reply callback restores them, then either clears
 * the form and closes the host activity or shows a failure toast.
 */
package com.calbeno.smartsupport.Views.AskAnExpert;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.Tasks.AskAnExpertObject;
import com.calbeno.smartsupport.User;
import com.calbeno.smartsupport.Views.Home.HomeActivity;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AskExpertActivityFragment extends Fragment {
    private EditText askAnExpertEditText;
    private Button askAnExpertSubmit;
    private Spinner deptSpinner;
    private TextView errorsText;
    private TextView sendingText;
    private ProgressBar spinner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ask_expert, container, false);

        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        Typeface myLightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");

        askAnExpertEditText = view.findViewById(R.id.ask_an_expert_text);
        askAnExpertEditText.setTypeface(myLightTypeface);
        errorsText = view.findViewById(R.id.ask_an_expert_errors_textview);
        errorsText.setTypeface(myTypeface);
        deptSpinner = view.findViewById(R.id.ask_an_expert_dept);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner, User.dept);
        deptSpinner.setAdapter(adapter);
        deptSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is coloured textDark and any later entry darkGrey. getChildAt(0) is
                // the view the spinner shows for the current selection.
                if(position > 0) {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.darkGrey));
                }
                else {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.textDark));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        TextView titleText = view.findViewById(R.id.ask_expert_title_text);
        titleText.setTypeface(myTypeface);
        TextView descriptionText = view.findViewById(R.id.ask_expert_description_text);
        descriptionText.setTypeface(myTypeface);
        askAnExpertSubmit = view.findViewById(R.id.ask_an_expert_submit);
        askAnExpertSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSubmit();
            }
        });

        sendingText = view.findViewById(R.id.ask_an_expert_sending);
        sendingText.setTypeface(myTypeface);
        spinner = view.findViewById(R.id.ask_an_expert_progressbar);

        // ADJUST_PAN makes the host activity's window pan to keep the focused field above the
        // keyboard, instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return view;
    }

    private void callSubmit() {
        // getUser is dereferenced straight away, so SmartSupport must hold a user before
        // submitting. getSelectedItem needs the spinner to have at least one entry.
        User currentUser = SmartSupport.getInstance().getUser();
        AskAnExpertObject askAnExpertObject = new AskAnExpertObject(
                (ActivityBase) getActivity(),
                currentUser.getFirstName(),
                currentUser.getLastName(),
                currentUser.getEmail(),
                deptSpinner.getSelectedItem().toString(),
                askAnExpertEditText.getText().toString()
        );

        // A failed validation is shown only in the errors text: no request is sent and the button
        // stays clickable.
        if(!askAnExpertObject.valid()) {
            displayErrors(askAnExpertObject.getErrors());
            return;
        }

        sendingText.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        // Turning off clickable blocks a second submit while the request is in flight; onComplete
        // turns it back on.
        askAnExpertSubmit.setClickable(false);

        API api;
        try {
            api = new API(new APIListener((ActivityBase) getActivity()) {
                @Override
                public void onComplete(int responseCode, String responseMessage, String body) {
                    sendingText.setVisibility(View.GONE);
                    spinner.setVisibility(View.GONE);
                    askAnExpertSubmit.setClickable(true);

                    // Any earlier validation message is hidden as soon as a reply arrives,
                    // whatever its status.
                    errorsText.setVisibility(View.GONE);
                    if (responseCode == 200) {
                        try {
                            JSONObject json = new JSONObject(body);
                            // The reply must hold "received". A missing key throws JSONException,
                            // which leads to the failure toast.
                            Boolean received = (Boolean) json.get("received");
                            if (received) {
                                deptSpinner.setSelection(0);
                                askAnExpertEditText.setText("");
                                Toast.makeText(getActivity(), getString(R.string.ask_an_expert_submit_success), Toast.LENGTH_LONG).show();
                                // The form is reset before the host activity is finished, which
                                // closes this screen.
                                Objects.requireNonNull(getActivity()).finish();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.communication_failure_post_login), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), getString(R.string.communication_failure_post_login), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Any non-200 status opens HomeActivity and shows the generic failure
                        // toast, without reading the body.
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        startActivity(intent);
                        Toast.makeText(getActivity(), getString(R.string.communication_failure_post_login), Toast.LENGTH_LONG).show();
                    }
                }
            }, false);

            // The request posts askAnExpertObject.toJson() with an Authorization header holding a
            // bearer token from SmartSupport.
            api.execute(
                "https://support-api.example/Api/V1/Questions/AskAnExpert",
                askAnExpertObject.toJson(),
                "application/json",
                "Authorization",
                "Bearer " + SmartSupport.getInstance().getAccessToken(getActivity())
            );
        } catch (Exception e) {
            // An exception while creating or starting the request ends the method with no message
            // to the user.
            return;
        }
    }

    private void displayErrors(String errors) {
        errorsText.setText(errors);
        errorsText.setVisibility(View.VISIBLE);

        // Focus moves to the question field so the user can correct the input.
        askAnExpertEditText.requestFocus();
    }
}
