/*
 * Shows the password-reset screen: it runs the ActivityBase setup, then sets
 * activity_reset_password as its content view.
 */
package com.calbeno.smartsupport.Views.ResetPassword;

import android.os.Bundle;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;

public class ResetPasswordActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
    }
}
