/*
 * The launcher screen shows its layout and adds nothing to ActivityBase.
 */
package com.calbeno.smartsupport;

import android.os.Bundle;

/*******************************************************************************
 * Start Class: the launcher, offering registration or login
 ******************************************************************************/
public class StartActivity extends ActivityBase {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any buttons come from this layout; no listeners are set in this class.
        setContentView(R.layout.activity_start);
    }
}
