/*
 * Holds the fields of an ask-an-expert question, checks that a department and a question were
 * given, and turns the fields into a JSON string. The constructor normalizes the department,
 * valid() fills the error text that getErrors() returns, and toJson() does not check validity on
 * its own.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.User;

import org.json.JSONException;
import org.json.JSONObject;

public class AskAnExpertObject {

    private String firstName;
    private String lastName;
    private String email;
    private String question;
    private String department;

    private String errors = "";

    private ActivityBase activity;

    /**
     * A department whose User.getDeptIndex value is below 1 is stored as an empty string, so an
     * index of 0 or -1 both end up reported as missing by valid().
     */
    public AskAnExpertObject(ActivityBase activity, String firstName, String lastName, String email, String department, String question){
        this.activity = activity;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.question = question;
        if(User.getDeptIndex(department) < 1){
            this.department = "";
        }
        else {
            this.department = department;
        }
    }

    public String getFirstName(){
        return firstName;
    }

    public String getLastName(){
        return lastName;
    }

    public String getEmail(){
        return email;
    }

    public String getQuestion(){
        return question;
    }

    public String getDepartment(){
        return department;
    }

    public String getErrors(){
        return errors;
    }

    /**
     * Rebuilds errors from scratch on each call and appends one message per failed check, so both
     * messages can appear together; returns true only when none was added.
     */
    public boolean valid() {
        errors = "";

        if (department.length() == 0) {
            errors += activity.getString(R.string.error_no_department);
        }
        if (question.length() == 0) {
            errors += activity.getString(R.string.error_no_question);
        }
        if (errors.length()>0) return false;
        return true;
    }

    /**
     * Each key is written once on a fresh object, so accumulate acts like a plain put here.
     */
    public String toJson() throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("FirstName", firstName);
        jsonObject.accumulate("LastName", lastName);
        jsonObject.accumulate("EmailAddress", email);
        jsonObject.accumulate("Department", department);
        jsonObject.accumulate("Question", question);

        return jsonObject.toString();
    }
}
