/*
 * Holds an RMA number and checks that it is non-empty, collecting the user-facing error text in
 * errors.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;

public class RMANumberObject {

    private String rmaNumber;
    private String errors = "";

    private ActivityBase activity;

    public RMANumberObject(ActivityBase activity, String rmaNumber) {
        this.activity = activity;
        this.rmaNumber = rmaNumber;
    }

    public String getErrors() {
        return errors;
    }

    public String getRMANumber() {
        return rmaNumber;
    }

    /**
     * Rebuilds errors on each call and returns true only when no message was added; rmaNumber must
     * be non-null.
     */
    public boolean valid() {
        errors = "";

        if (rmaNumber.length() == 0) {
            errors += activity.getString(R.string.error_no_rma_number);
        }
        if (errors.length() > 0) {
            return false;
        }
        return true;
    }
}
