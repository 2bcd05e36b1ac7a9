/*
 * Holds the email for a forgotten-password request, validates it against the same email pattern
 * used for registration, and serializes it with a fixed grant_type of "password".
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordObject {
    public final static Pattern VALID_EMAIL_ADDRESS_REGEX =
    Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    private String email = "";
    private String errors = "";
    private final ActivityBase activity;

    public ResetPasswordObject(ActivityBase activity, String loginEmail) {
        this.email = loginEmail;
        this.activity = activity;
    }

    public String getEmail() {
        return this.email;
    }

    public String getErrors() {
        return this.errors;
    }

    /**
     * Blank and badly formed are exclusive, so an empty email gets only the blank message. email
     * must be non-null: although the field starts empty, the constructor overwrites it with
     * whatever is passed.
     */
    public boolean valid() {
        this.errors = "";

        if (this.email.length() == 0) {
            this.errors = this.errors + this.activity.getString(R.string.email_may_not_be_blank);
        }

        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(this.email);
        if (this.email.length() > 0 && !matcher.find()) {
            this.errors = this.errors + this.activity.getString(R.string.invalid_email_format);
        }

        return (this.errors.length() == 0);
    }

    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();

        object.accumulate("grant_type", "password");
        object.accumulate("Email", this.email);
        return object.toString();
    }
}
