/*
 * Wraps a single serial number and validates it, collecting messages in errors for the caller to
 * read.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SerialNumberObject {
    /**
     * Matches whole strings of letters, digits and hyphens. The empty string also matches, so a
     * blank serial is checked separately.
     */
    public final static Pattern VALID_SERIAL_NUMBER_PATTERN =
            Pattern.compile("^[A-Z0-9-]*$", Pattern.CASE_INSENSITIVE);

    private ActivityBase activity;
    private String errors = "";
    private String serialNumber;

    public String getErrors() {
        return this.errors;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public SerialNumberObject(ActivityBase activity, String serialNumber) {
        this.activity = activity;
        this.serialNumber = serialNumber;
    }

    /**
     * An empty serial gets only the blank message, and a non-empty one can only fail on format, so
     * at most one message is set. serialNumber must be non-null.
     */
    public boolean valid() {
        this.errors = "";

        if (this.serialNumber.length() == 0) {
            this.errors += activity.getString(R.string.error_no_serial_number);
        }

        Matcher matcher = VALID_SERIAL_NUMBER_PATTERN.matcher(this.serialNumber);
        if ((this.serialNumber.length() > 0) && (!matcher.find())) {
            this.errors += activity.getString(R.string.invalid_serial_number_format);
        }

        return (this.errors.length() == 0);
    }
}
