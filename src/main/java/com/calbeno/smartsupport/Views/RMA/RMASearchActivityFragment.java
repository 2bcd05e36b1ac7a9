package com.calbeno.smartsupport.Views.RMA;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Tasks.RMANumberObject;

public class RMASearchActivityFragment extends Fragment {

    ProgressBar spinner;
    EditText rmaNumberText;
    TextView errorsText;
    TextView checkingText;
    String rmaNumber;

    public RMASearchActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Typeface boldTitle = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        Typeface inputTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");


        View rootView = inflater.inflate(R.layout.fragment_rma_search, container, false);

        errorsText = (TextView)rootView.findViewById(R.id.rma_search_errors);
        errorsText.setTypeface(boldTitle);
        rmaNumberText = (EditText)rootView.findViewById(R.id.rma_search_rma_number);
        rmaNumberText.setTypeface(inputTypeFace);
        rmaNumberText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    callRMADisplay();
                    return true;
                }
                return false;
            }
        });

        checkingText = (TextView)rootView.findViewById(R.id.rma_search_checking);
        checkingText.setTypeface(boldTitle);

        spinner = (ProgressBar)rootView.findViewById(R.id.rma_search_progressbar);

        Button searchButton = (Button) rootView.findViewById(R.id.rma_search_button);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callRMADisplay();
            }
        });

        searchButton.setTypeface(boldTitle);

        return rootView;
    }

    /**
     * Call the rma display activity using the number the user has entered
     */
    private void callRMADisplay()
    {

        //Instantiate a new RMANumber object using the text from the edittext
        rmaNumber = rmaNumberText.getText().toString();
        RMANumberObject rmaNumberObject = new RMANumberObject((ActivityBase)getActivity(), rmaNumber);

        //Check if the rma number has valid format
        if(!rmaNumberObject.valid())
        {

            //If not, display the errors
            displayErrorMessage(rmaNumberObject.getErrors());

        } else {

            Intent intent = new Intent(getActivity(), RMADisplayActivity.class);
            intent.putExtra("rmaNumber", rmaNumberObject.getRMANumber());
            startActivity(intent);

        }

    }



    /**
     * Displays error messages in the fragment
     *
     * @param errors The errors to display the user you can use "\n" to add a newline
     *
     */
    private void displayErrorMessage(String errors) {

        //Set the incoming errors as the text of the errors text view, so they can be displayed
        errorsText.setText(errors);
        //Display the errors text view to the user
        errorsText.setVisibility(View.VISIBLE);
        //Move the focus to the rma number field so the user is more likely to catch the error
        rmaNumberText.requestFocus();

    }



}
