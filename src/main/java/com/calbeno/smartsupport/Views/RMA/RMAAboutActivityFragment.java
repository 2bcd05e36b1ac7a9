/*
 * Turns the two panels of the RMA about layout into navigation targets. A tap on the create panel
 * opens RMACreateActivity, and a tap on the search panel opens RMASearchActivity. Each listener
 * starts a new activity from the host activity's context.
 */
package com.calbeno.smartsupport.Views.RMA;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.calbeno.smartsupport.R;

public class RMAAboutActivityFragment extends Fragment {

    RelativeLayout createLayout;
    RelativeLayout searchLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rma_about, container, false);

        // The whole RelativeLayout acts as the button, so a tap anywhere inside the panel starts
        // the screen.
        createLayout = (RelativeLayout) view.findViewById(R.id.rma_create_fragment_layout);
        createLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final Intent rmaCreateAboutIntent = new Intent(getActivity(), RMACreateActivity.class);
                startActivity(rmaCreateAboutIntent);
            }
        });

        searchLayout = (RelativeLayout) view.findViewById(R.id.rma_search_fragment_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final Intent rmaAboutIntent = new Intent(getActivity(),RMASearchActivity.class);
                startActivity(rmaAboutIntent);
            }
        });

        return view;
    }

}
