/*
 * Logs a user in and, unless told to skip it, loads the user's profile afterwards, reporting the
 * end result through a ConditionalTaskHandler. execute() validates the LoginObject, calls
 * clearUserSession and makes a first login call with no credentials; only when that returns 200
 * are the encoded credentials posted to the policy endpoint. A 200 from there stores the
 * access_token on the SmartSupport singleton and then calls success() or chains
 * CheckCurrentUserTask. callNonProxyLoginAPI posts a password grant straight to the login endpoint
 * and shares the token and profile steps.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUserTask {
    private ActivityBase activity;
    private final LoginObject loginObject;
    private ConditionalTaskHandler action;
    /**
     * Read inside the response callbacks, so setSkipCurrentUserCall must run before the token
     * reply arrives for the profile request to be skipped.
     */
    private Boolean skipCurrentUserCall = false;
    /**
     * Last error text, set by setError or setErrorString and passed to action.failure(String);
     * getError() returns it after a failure.
     */
    private String error = "";

    public LoginUserTask(ActivityBase activity, ConditionalTaskHandler action, LoginObject loginObject) {
        this.activity = activity;
        this.action = action;
        this.error = "";
        this.loginObject = loginObject;
    }

    public void execute() {
        if (loginObject != null && loginObject.valid()) {
            callLoginAPI();
        } else {
            // Invalid input calls failure() with no message; for a non-null loginObject the
            // reasons stay in its getErrors().
            action.failure();
        }
    }

    public String getError() {
        return error;
    }

    public void setSkipCurrentUserCall(){
        skipCurrentUserCall = true;
    }

    private void callLoginAPI() {
        try {
            SmartSupport.getInstance().clearUserSession(activity);
            new API(new APIListener(activity) {
                @Override
                public void onComplete(int statusCode, String statusMessage, String responseString) {
                    if (statusCode == 200) {
                        // The first reply's body is not read; on 200 the credentials go out in a
                        // second request.
                        callMyPolicyAPI();
                    } else {
                        setError(responseString);
                        action.failure(getError());
                    }
                }
            }, true).execute("https://smartsupport.example/Api/V1/Users/Login", "", "application/x-www-form-urlencoded");
        }
        catch (Exception ex){
            action.failure();
        }
    }

    private void callMyPolicyAPI() {
        try {
            String data = "username=" + URLEncoder.encode(loginObject.getEmail(), "UTF-8") + "&password="
                    + URLEncoder.encode(loginObject.getPassword(), "UTF-8");
            new API(new APIListener(activity) {
                @Override
                public void onComplete(int statusCode, String statusMessage, String responseString) {
                    if (statusCode == 200) {
                        setAuthenticationToken(responseString);
                        if (skipCurrentUserCall) {
                            action.success();
                        } else {
                            getCurrentUserDetails();
                        }
                    } else {
                        if (responseString != null && !responseString.isEmpty()) {
                            setError(responseString);
                        } else {
                            setErrorString(activity.getString(R.string.bad_account));
                        }
                        action.failure(getError());
                    }
                }
            }).execute("https://smartsupport.example/my.policy", data, "application/x-www-form-urlencoded");
        }
        catch (Exception ex){
            action.failure();
        }
    }

    /**
     * Public path that skips valid() and clearUserSession, so loginObject and its email and
     * password must be non-null; a null makes URLEncoder throw, which ends in failure().
     */
    public void callNonProxyLoginAPI() {
        try {
            String data = "grant_type=password&username=" + URLEncoder.encode(loginObject.getEmail(), "UTF-8") + "&password="
                    + URLEncoder.encode(loginObject.getPassword(), "UTF-8");
            new API(new APIListener(activity) {
                @Override
                public void onComplete(int statusCode, String statusMessage, String responseString) {
                    if (statusCode == 200) {
                        setAuthenticationToken(responseString);
                        if (skipCurrentUserCall) {
                            action.success();
                        } else {
                            getCurrentUserDetails();
                        }
                    } else {
                        // A status of 0 gets the communication-failure text instead of being read
                        // as rejected credentials.
                        if (statusCode == 0) {
                            setErrorString(activity.getString(R.string.communication_failure));
                            action.failure(getError());
                        } else {
                            if (responseString != null && !responseString.isEmpty()) {
                                setError(responseString);
                            } else {
                                setErrorString(activity.getString(R.string.bad_account));
                            }
                            action.failure(getError());
                        }
                    }
                }
            }).execute("https://smartsupport.example/Api/V1/Users/Login", data, "application/x-www-form-urlencoded");
        }
        catch (Exception ex){
            action.failure();
        }
    }

    /**
     * Uses the token just stored by setAuthenticationToken and forwards the profile task's outcome
     * to action; only failure() is passed on, without a message.
     */
    private void getCurrentUserDetails() {
        String accessToken = SmartSupport.getInstance().getAccessToken(activity);
        new CheckCurrentUserTask(activity, new ConditionalTaskHandler()
                {
                    @Override
                    public void success(){ action.success(); }
                    @Override
                    public void failure() {
                        action.failure();
                    }
                }, accessToken).execute();
    }

    /**
     * optString yields an empty string when access_token is absent, and that empty token is
     * stored; a body that is not JSON leaves the stored token as it was, and the caller goes on to
     * success or the profile request either way.
     */
    private void setAuthenticationToken(String response){
        try
        {
            JSONObject jsonResponse = new JSONObject(response);
            String token = jsonResponse.optString("access_token");
            SmartSupport.getInstance().setAccessToken(activity, token);
        }
        catch (JSONException e) {
        }
    }

    /**
     * A body such as {"error_description":"Bad password"} becomes Bad password plus a newline; an
     * empty body or one that is not JSON becomes the communication-failure text.
     */
    private void setError(String response){
        try {
            if (response != null && !response.isEmpty()) {
                JSONObject jsonResponse = new JSONObject(response);
                error = jsonResponse.optString("error_description") + "\n";
            } else {
                error = activity.getString(R.string.communication_failure);
            }
        } catch (JSONException jsonException){
            error = activity.getString(R.string.communication_failure);
        }
    }

    /**
     * A null or empty argument falls back to the communication-failure text, so this method never
     * leaves error empty.
     */
    private void setErrorString(String error){
        if (error != null && !error.isEmpty()) {
            this.error = error;
        } else {
            this.error = activity.getString(R.string.communication_failure);
        }
    }
}
