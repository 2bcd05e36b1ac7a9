/*
 * Collects a new account's sign-up details, validates them into a combined error string and
 * serializes them as the registration body. getErrors() is meaningful only after valid() has run.
 * toJson() does not depend on valid(); it maps region and product through User so that an unranked
 * selection goes out as an empty string.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterObject {
    public final static Pattern VALID_EMAIL_ADDRESS_REGEX =
        Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    /**
     * Lookaheads demand at least one uppercase letter, one lowercase letter and one digit
     * anywhere, and .{6,} demands six or more characters. There is no CASE_INSENSITIVE flag, so
     * case matters: "Abc123" passes and "abc123" fails.
     */
    public final static Pattern VALID_PASSWORD_REGEX =
        Pattern.compile("^(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9]).{6,}$");

    private ActivityBase activity;

    private String lastName;
    private String email;
    private String phone;
    private String company;
    private String region;
    private String product;
    /**
     * Sent as given by toJson() and not checked by valid().
     */
    private Boolean acceptedGDPR;
    private String password;
    private String passwordConfirmation;
    private String firstName;
    private String errors = "";

    public String getLastName() {
        return this.lastName;
    }

    public String getEmail() {
        return this.email;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getCompany() {
        return this.company;
    }

    public String getRegion() {
        return this.region;
    }

    public String getProduct() { return this.product;}

    public String getPassword() {
        return this.password;
    }

    public String getPasswordConfirmation() {
        return this.passwordConfirmation;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getErrors() {
        return this.errors;
    }


    public RegisterObject(ActivityBase activity,
                          String firstName,
                          String lastName,
                          String email,
                          String phone,
                          String company,
                          String region,
                          String product,
                          Boolean acceptedGDPR,
                          String password,
                          String passwordConfirmation) {
        this.activity = activity;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.company = company;
        this.region = region;
        this.product = product;
        this.acceptedGDPR = acceptedGDPR;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
        this.firstName = firstName;
    }


    /**
     * Rebuilds errors from scratch and appends a message for each failed rule, so one call reports
     * every problem. Every string field must be non-null because each is read with length() or
     * equals().
     */
    public boolean valid() {
        this.errors = "";

        if (this.firstName.length() == 0) {
            // Plain assignment works the same as appending here because errors was just reset to
            // empty.
            this.errors = activity.getString(R.string.first_name_may_not_be_blank);
        }
        if (this.lastName.length() == 0) {
            this.errors = this.errors + activity.getString(R.string.last_name_may_not_be_blank);
        }
        if (this.email.length() == 0) {
            this.errors = this.errors + activity.getString(R.string.email_may_not_be_blank);
        }
        if (this.company.length() == 0) {
            this.errors = this.errors + activity.getString(R.string.company_may_not_be_blank);
        }
        // Region and product count as missing when User maps them to index 0.
        if (User.getRegionIndex(this.region) == 0) {
            this.errors = this.errors + activity.getString(R.string.region_may_not_be_blank);
        }
        if (User.getProductIndex(this.product) == 0) {
            this.errors = this.errors + activity.getString(R.string.productname_may_not_be_blank);
        }


        if (this.password.length() == 0) {
            this.errors = this.errors + activity.getString(R.string.password_may_not_be_blank);
        }

        // Together with VALID_PASSWORD_REGEX, a short password can collect two messages: "Ab1"
        // gets password_length_error here and password_requirements below, since the pattern also
        // needs six characters.
        if ( (this.password.length() > 0) && (this.password.length() < 6) ) {
            this.errors = this.errors + activity.getString(R.string.password_length_error);
        }

        if (this.passwordConfirmation.length() == 0) {
            this.errors = this.errors + activity.getString(R.string.confirm_password_may_not_be_blank);
        }

        // Compared even when one side is empty, so a blank confirmation with a typed password adds
        // both the blank message and the mismatch message. Two blanks are equal and add only the
        // two blank messages.
        if (!this.password.equals(this.passwordConfirmation)) {
            this.errors = this.errors + activity.getString(R.string.passwords_are_not_equal);
        }


        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(this.email);
        if ((this.email.length() > 0) && (!matcher.find())) {
            this.errors = this.errors + activity.getString(R.string.invalid_email_format);
        }

        Matcher passwordMatcher = VALID_PASSWORD_REGEX.matcher(this.password);
        if ((this.password.length() > 0) && (!passwordMatcher.find())) {
            this.errors = this.errors + activity.getString(R.string.password_requirements);
        }


        return (this.errors.length() == 0);
    }


    /**
     * Serializes the stored values unchanged apart from region and product; both the password and
     * its confirmation are included.
     */
    public String toJson() throws JSONException {
        // send empty region and product when no valid selection was made
        String regionValue = User.getRegionIndex(this.region) >= 1 ? this.region : "";
        String productValue = User.getProductIndex(this.product) >= 1 ? this.product : "";

        JSONObject object = new JSONObject();

        object.accumulate("firstName", this.firstName);
        object.accumulate("lastName", this.lastName);
        object.accumulate("Email", this.email);
        object.accumulate("phonenumber", this.phone);
        object.accumulate("region", regionValue);
        object.accumulate("primaryProduct", productValue);
        object.accumulate("company", this.company);
        object.accumulate("acceptedGDPR", this.acceptedGDPR);
        object.accumulate("password", this.password);
        object.accumulate("ConfirmPassword", this.passwordConfirmation);

        return object.toString();
    }

}
