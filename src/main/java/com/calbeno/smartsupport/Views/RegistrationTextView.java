/*
 * Text view that applies the Lato Light font from the app's assets and the hint colour when it is
 * created. Every constructor goes through init, so the styling holds whether the view is built in
 * code or inflated from XML.
 */
package com.calbeno.smartsupport.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.calbeno.smartsupport.R;

public class RegistrationTextView extends AppCompatTextView {
    public RegistrationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RegistrationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RegistrationTextView(Context context) {
        super(context);
        init();
    }

    public void init() {
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Light.ttf");
        setTypeface(tf, Typeface.NORMAL);
        setTextColor(getResources().getColor(R.color.calbeno_hint_color));
    }
}
