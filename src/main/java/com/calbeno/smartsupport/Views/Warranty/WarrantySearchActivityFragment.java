/*
 * Reads a serial number typed by the user and, if SerialNumberObject accepts it, opens
 * WarrantyDisplayActivity for it; otherwise it shows the object's errors under the field. The
 * keyboard Done action and the search button both call callSearchSerialNumberAPI, which does the
 * check and the navigation.
 */
package com.calbeno.smartsupport.Views.Warranty;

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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Tasks.SerialNumberObject;

public class WarrantySearchActivityFragment extends Fragment {

    /**
     * These views are assigned in onCreateView and used later by displayErrorMessage, so errors
     * can be shown only after the view exists.
     */
    TextView checkingText;
    TextView errorsText;
    EditText serialNumberText;

    public WarrantySearchActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Typeface lato = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");

        View view = inflater.inflate(R.layout.fragment_warranty_search, container, false);

        errorsText = (TextView) view.findViewById(R.id.warranty_search_errors);
        errorsText.setTypeface(lato);

        checkingText = (TextView) view.findViewById(R.id.warranty_search_checking);
        checkingText.setTypeface(lato);

        serialNumberText = (EditText) view.findViewById(R.id.warranty_search_serial_number);
        serialNumberText.setTypeface(lato);

        serialNumberText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes Done; any other action returns false, so the editor's
                // default handling still runs.
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    // Search when the keyboard's Done action is pressed
                    callSearchSerialNumberAPI();
                    return true;
                }
                return false;
            }
        });
        Button searchButton = (Button) view.findViewById(R.id.warranty_search_button);
        searchButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSearchSerialNumberAPI();
            }
        });
        searchButton.setTypeface(lato);

        return view;
    }

    // Validates the entered serial number and opens the warranty display for it
    private void callSearchSerialNumberAPI() {
        // The cast needs the host activity to be an ActivityBase. The field text is read at the
        // moment of the search, so each search uses whatever is typed then.
        SerialNumberObject data = new SerialNumberObject((ActivityBase) getActivity(), serialNumberText.getText().toString());
        if (data.valid()) {
            Intent intent = new Intent(getActivity(), WarrantyDisplayActivity.class);
            // Sent under "sn", the key WarrantyDisplayActivity reads first.
            intent.putExtra("sn", data.getSerialNumber());
            startActivity(intent);
        } else {
            displayErrorMessage(data.getErrors());
        }
    }

    private void displayErrorMessage(String errorMessage) {
        // Hides the checking text so that only the error is visible, then puts focus back in the
        // field for a corrected entry.
        checkingText.setVisibility(View.GONE);
        errorsText.setText(errorMessage);
        errorsText.setVisibility(View.VISIBLE);
        serialNumberText.requestFocus();
    }
}
