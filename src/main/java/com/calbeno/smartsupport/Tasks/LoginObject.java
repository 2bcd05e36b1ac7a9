/*
 * Holds login credentials and checks them before a login request: both fields must be non-empty
 * and the email must match a simple address pattern. valid() rebuilds the error text that
 * getErrors() returns.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginObject {
    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    private String email = "";
    private String password = "";
    private String errors = "";
    private final ActivityBase activity;

    public LoginObject(ActivityBase activity, String email, String password){
        this.email = email;
        this.password = password;
        this.activity = activity;
    }

    public String getEmail(){
        return email;
    }

    public String getPassword(){
        return password;
    }

    public String getErrors(){
        return errors;
    }

    public boolean valid() {
        errors = "";

        if (email == null || email.length() == 0) {
            errors += activity.getString(R.string.email_may_not_be_blank);
        }
        if (password == null || password.length() == 0){
            errors += activity.getString(R.string.password_may_not_be_blank);
        }
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(email);
        // The format check runs only on a non-empty email, so a blank email gets the blank-field
        // message alone rather than both.
        if (email != null && email.length() > 0 && !matcher.find()) {
            //Check email format is valid
            errors += activity.getString(R.string.invalid_email_format);
        }
        if (errors.length()>0) return false;
        return true;
    }
}
