/*
 * Inflates the about content for service requests and makes its submit area open
 * ServiceRequestSubmitActivity when tapped. Views are looked up once in onCreateView and kept in
 * fields.
 */
package com.calbeno.smartsupport.Views.ServiceRequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.calbeno.smartsupport.R;

public class ServiceRequestAboutFragment extends Fragment {

    ProgressBar spinner;
    RelativeLayout submitLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the fragment layout
        View rootView = inflater.inflate(R.layout.fragment_service_request_about,
                container, false);

        spinner = (ProgressBar)rootView.findViewById(R.id.service_request_submit_progressbar);

        // The whole RelativeLayout acts as the tap target, so a touch anywhere in that area starts
        // the submit screen. The layout passed to inflate is not attached here; the fragment
        // manager attaches the returned view.
        submitLayout = (RelativeLayout)rootView.findViewById(R.id.service_request_submit_fragment_layout);
        submitLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Prepare new intent and start:
                Intent intent = new Intent(getActivity(), ServiceRequestSubmitActivity.class);

                // Switch:
               startActivity(intent);
            }

        });


        // Return inflated view:
        return rootView;
    }
}
