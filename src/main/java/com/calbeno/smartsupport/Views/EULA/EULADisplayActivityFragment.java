/*
 * Fills the display layout with the title and HTML-rendered details of the EULA stored on the
 * current user. It checks both the user and that user's accepted EULA before using them. If either
 * is missing, it reports a critical failure through the host ActivityBase and returns the inflated
 * view with its text left unset, so the fragment still supplies a view.
 */
package com.calbeno.smartsupport.Views.EULA;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.User;

/*
This fragment is for viewing the EULA previously accepted by the current user
 */

public class EULADisplayActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_eula_display, container, false);

        //  Validate presence of EULA details
        User user = SmartSupport.getInstance().getUser();
        // Each missing piece returns early, so nothing below dereferences a null user or EULA.
        if (user == null) {
            ((ActivityBase)getActivity()).handleCriticalFailure(getActivity().getString(R.string.unable_to_load_eula_error));
            return view;
        }
        EULA eula = user.getAcceptedEULA();
        if (eula == null) {
            ((ActivityBase)getActivity()).handleCriticalFailure(getActivity().getString(R.string.unable_to_load_eula_error));
            return view;
        }

        //  Set EULA title value
        TextView eula_title_TextView = (TextView) view.findViewById(R.id.eula_title_text);
        // Reaches the same EULA again through the singleton; the two checks above are what keep
        // this chain from being null.
        eula_title_TextView.setText(SmartSupport.getInstance().getUser().getAcceptedEULA().getTitle());

        //  Set EULA description value
        TextView eula_license_TextView = (TextView) view.findViewById(R.id.eula_license_text);
        // Parsed as HTML, the same way the acceptance screen renders the text.
        eula_license_TextView.setText(Html.fromHtml(eula.getDetails()));

        // Set fonts
        Typeface latoRegularFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        eula_title_TextView.setTypeface(latoRegularFont);
        eula_license_TextView.setTypeface(latoRegularFont);

        return view;

    }

}
