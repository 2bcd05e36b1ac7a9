/*
 * Holds the fields of a return-merchandise request, checks them and turns them into the JSON body
 * that a submitting task posts. The constructor stores every value but clears a region that
 * User.getRegionIndex does not rank at 1 or above. valid() rebuilds the error text from scratch
 * and reports whether it stayed empty. toJson() lays the fields out as a flat object with a nested
 * return shipping address, and it checks nothing itself, so callers run valid() first.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RMAObject {
    /**
     * Anchored at both ends, so find() only succeeds when the whole serial is letters, digits and
     * hyphens in any case: "ab-123" passes and "AB 123" fails on the space. The empty string also
     * matches, which is why a blank serial has its own message.
     */
    public final static Pattern VALID_SERIAL_NUMBER_PATTERN =
    Pattern.compile("^[A-Z0-9-]*$", Pattern.CASE_INSENSITIVE);

    /**
     * Used only by valid() to fetch localized error strings, so it must be non-null before valid()
     * is called.
     */
    private ActivityBase activity;

    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String company;
    private String region;
    private String siteName;
    private String productName;
    private String serialNumber;
    private String issue;
    private String issueSummary;
    private String addressName;
    private String addressCompanyName;
    private String addressOne;
    private String addressTwo;
    private String addressCity;
    private String addressState;
    private String addressZipCode;


    /**
     * Holds the concatenated messages from the last valid() call; it is empty before the first
     * call and after a passing one.
     */
    private String errors = "";

    public String getFirstName() {
        return this.firstName;
    }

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

    public String getErrors() {
        return this.errors;
    }

    public String getSiteName() {
        return this.siteName;
    }
    public String getProductName() {
        return this.productName;
    }
    public String getSerialNumber() {
        return this.serialNumber;
    }
    public String getIssue() {
        return this.issue;
    }
    public String getIssueSummary() {
        return this.issueSummary;
    }
    public String getAddressName() {
        return this.addressName;
    }
    public String getAddressCompanyName() {
        return this.addressCompanyName;
    }
    public String getAddressOne() {
        return this.addressOne;
    }
    public String getAddressTwo() {
        return this.addressTwo;
    }
    public String getAddressCity() {
        return this.addressCity;
    }
    public String getAddressState() {
        return this.addressState;
    }
    public String getAddressZipCode() {
        return this.addressZipCode;
    }


    public RMAObject(ActivityBase activity,
                     String firstName,
                     String lastName,
                     String email,
                     String phone,
                     String company,
                     String region,
                     String siteName,
                     String productName,
                     String serialNumber,
                     String issue,
                     String issueSummary,
                     String addressName,
                     String addressCompanyName,
                     String addressOne,
                     String addressTwo,
                     String addressCity,
                     String addressState,
                     String addressZipCode) {
        this.activity = activity;

        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.phone = phone;
        this.company = company;

        // A region that does not map to index 1 or higher is stored as empty, so valid() reports
        // it through the blank-region message; for example, an index of 0 leaves region "" and
        // adds error_no_region.
        if (User.getRegionIndex(region) >= 1) {
            this.region = region;
        }
        else {
            this.region = "";
        }

        this.siteName = siteName;
        this.productName = productName;
        this.serialNumber = serialNumber;
        this.issue = issue;
        this.issueSummary = issueSummary;
        this.addressName = addressName;
        this.addressCompanyName = addressCompanyName;
        this.addressOne = addressOne;
        this.addressTwo = addressTwo;
        this.addressCity = addressCity;
        this.addressState = addressState;
        this.addressZipCode = addressZipCode;
    }


    /**
     * Resets errors, then appends one message for each required field that is empty and one for a
     * badly formed serial, so several problems are reported together. First and last name, phone,
     * company, site, issue, summary, second address line and zip code are not checked. Each
     * checked field must be non-null, since length() is called on it directly.
     */
    public boolean valid() {
        this.errors = "";

        if (this.email.length() == 0) {
            this.errors += activity.getString(R.string.email_may_not_be_blank);
        }
        if (this.productName.length() == 0) {
            this.errors += activity.getString(R.string.productname_may_not_be_blank);
        }
        if (this.serialNumber.length() == 0) {
            this.errors += activity.getString(R.string.error_no_serial_number);
        }
        if (this.region.length() == 0) {
            this.errors += activity.getString(R.string.error_no_region);
        }
        if (this.addressName.length() == 0) {
            this.errors += activity.getString(R.string.shipping_address_may_not_be_blank);
        }
        if (this.addressCompanyName.length() == 0) {
            this.errors += activity.getString(R.string.shipping_address_company_may_not_be_blank);
        }
        if (this.addressOne.length() == 0) {
            this.errors += activity.getString(R.string.address_one_may_not_be_blank);
        }
        if (this.addressCity.length() == 0) {
            this.errors += activity.getString(R.string.city_may_not_be_blank);
        }
        if (this.addressState.length() == 0) {
            this.errors += activity.getString(R.string.state_may_not_be_blank);
        }

        // Format is tested only for a non-empty serial, so an empty one yields just the blank
        // message, not two.
        Matcher matcher = VALID_SERIAL_NUMBER_PATTERN.matcher(this.serialNumber);
        if ((this.serialNumber.length() > 0) && (!matcher.find())) {
            this.errors += activity.getString(R.string.invalid_serial_number_format);
        }

        return (this.errors.length() == 0);
    }


    /**
     * Each key is added once, so accumulate behaves like put and no value becomes an array. Fields
     * go out as stored, empty strings included.
     */
    public String toJson() throws JSONException {
        JSONObject object = new JSONObject();

        object.accumulate("Firstname", this.firstName);
        object.accumulate("Lastname", this.lastName);
        object.accumulate("EmailAddress", this.email);
        object.accumulate("PhoneNumber", this.phone);
        object.accumulate("CompanyName", this.company);
        object.accumulate("Region", this.region);
        object.accumulate("SiteName", this.siteName);
        object.accumulate("ProductName", this.productName);
        object.accumulate("SerialNumber", this.serialNumber);
        // With issue "No power" and summary "Unit dead" the sent value is "No power\nUnit dead".
        // With an empty issue the summary goes alone, with no leading newline. issue must be
        // non-null here.
        if (!this.issue.equals("")) { //if an issue is given, it is prepended to the summary
            object.accumulate("IssueSummary", this.issue + "\n" + this.issueSummary);
        } else {
            object.accumulate("IssueSummary", this.issueSummary);
        }

        // The shipping fields travel as a nested object under ReturnShippingAddress rather than as
        // top-level keys.
        JSONObject address = new JSONObject();
        address.accumulate("Name", this.addressName);
        address.accumulate("CompanyName", this.addressCompanyName);
        address.accumulate("Address1", this.addressOne);
        address.accumulate("Address2", this.addressTwo);
        address.accumulate("City", this.addressCity);
        address.accumulate("State", this.addressState);
        address.accumulate("PostalCode", this.addressZipCode);
        // Country is fixed, not taken from any input.
        address.accumulate("Country", "United States");


        object.accumulate("ReturnShippingAddress", address);

        return object.toString();
    }

}
