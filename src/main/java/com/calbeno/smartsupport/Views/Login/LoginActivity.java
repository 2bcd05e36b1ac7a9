/*
 * Hosts the login screen: onCreate runs the shared ActivityBase setup first, then sets
 * activity_login as the content view, and the class adds no other behavior.
 */
package com.calbeno.smartsupport.Views.Login;

import android.os.Bundle;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;

/*******************************************************************************
 * Login Class
 ******************************************************************************/
public class LoginActivity extends ActivityBase {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
    }
}
