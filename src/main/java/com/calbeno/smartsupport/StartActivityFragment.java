/*
 * Builds the start screen from the fragment_start layout and gives the user two ways forward: one
 * button opens registration and the other opens login, each as a new activity. Both buttons share
 * one Lato typeface loaded from the app assets, and no state is kept between view creations.
 */
package com.calbeno.smartsupport;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.calbeno.smartsupport.Views.Login.LoginActivity;
import com.calbeno.smartsupport.Views.Register.RegisterActivity;

/**
 * Start screen offering registration or login.
 */
public class StartActivityFragment extends Fragment {

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay
     * even though it is empty.
     */
    public StartActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);

        Button startButton = view.findViewById(R.id.start_get_start_button);
        Button haveAccountButton = view.findViewById(R.id.start_already_have_an_account_button);

        // The font is read from assets again on every view creation; getActivity() is non-null
        // here because a fragment is attached before its view is created.
        Typeface mainFontRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        startButton.setTypeface(mainFontRegular);
        haveAccountButton.setTypeface(mainFontRegular);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
            }
        });

        haveAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }
}
