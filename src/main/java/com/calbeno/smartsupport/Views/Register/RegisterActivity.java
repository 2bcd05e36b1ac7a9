/*
 * Sets the registration layout and adds nothing over ActivityBase: it sets up no toolbar, drawer
 * or listeners.
 */
package com.calbeno.smartsupport.Views.Register;

import android.os.Bundle;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;

/*******************************************************************************
 * Register Class
 ******************************************************************************/
public class RegisterActivity extends ActivityBase {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
    }
}
