/*
 * Registers an account and then signs the user in with the same credentials. execute() checks the
 * RegisterObject, then callProxiedRegisterAPI clears the stored session and posts the registration
 * body. On a 200 result, runLogin starts a LoginUserTask whose outcome is forwarded to the
 * caller's handler. Any other status, or an exception, ends in a failure callback.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserTask {

    private final RegisterObject registerObject;
    private ActivityBase activity;
    private ConditionalTaskHandler action;

    public RegisterUserTask(ActivityBase activity,
                            ConditionalTaskHandler action,
                            RegisterObject registerObject){
        this.activity = activity;
        this.action = action;

        this.registerObject = registerObject;
    }


    public void execute(){

        // A missing or invalid object fails without a message; the details are left in the
        // RegisterObject's getErrors().
        if ((registerObject == null) || (!registerObject.valid())) {
            this.action.failure();
            return;
        }

        try {
            callProxiedRegisterAPI();
        } catch (Exception e) {
            this.action.failure();
        }
    }

    private void callProxiedRegisterAPI() {
        try {
            // Clearing the session before the request means a previous user's login is gone
            // whether or not registration succeeds.
            SmartSupport.getInstance().clearUserSession(activity);
            API apiPost = new API(new APIListener(activity){
                @Override
                public void onComplete(int resultCode, String statusMessage, String response) {
                    // Only exactly 200 counts as success; the response body is not read, and login
                    // follows instead.
                    if (resultCode == 200) {
                        runLogin();
                    } else {
                        action.failure(API.buildErrorMessage(response));
                    }
                }
            });

            apiPost.execute(new String[] { "https://accounts.example/Api/v1/Users/Register", registerObject.toJson(), "application/json" });

        } catch (Exception e) {
            this.action.failure();
        }
    }


    @SuppressWarnings("unused")
    private void callNonProxyRegisterAPI() {
        try {
            API apiPost = new API(new APIListener(activity){
                @Override
                public void onComplete(int resultCode, String statusMessage, String response) {
                    if (resultCode == 200) {
                        try {
                            JSONObject accessTokenJson = new JSONObject(response);
                            String accessToken = accessTokenJson.optString("accessToken");
                            SmartSupport.getInstance().setAccessToken(activity, accessToken);
                            action.success();
                        } catch (JSONException e) {
                            action.failure(activity.getString(R.string.communication_failure));
                        }
                    } else {
                        action.failure(API.buildErrorMessage(response));
                    }
                }
            });

            apiPost.execute(new String[] { "https://accounts.example/Api/v1/Users/Register", registerObject.toJson(), "application/json" });

        } catch (Exception e) {
            this.action.failure();
        }
    }

    private void runLogin() {
        // Reuses the email and password just registered, so no separate login is needed.
        LoginObject loginObject = new LoginObject(activity, registerObject.getEmail(), registerObject.getPassword());
        LoginUserTask loginTask = new LoginUserTask(activity, new ConditionalTaskHandler(){
            public void success() { action.success(); }
            // A login failure without a message is turned into the communication_failure text, so
            // the caller gets a message on this path.
            public void failure() { failure(activity.getString(R.string.communication_failure)); }
            public void failure(String errors) { action.failure(errors); }
        }, loginObject);

        // Set before execute() so that it applies to this run.
        loginTask.setSkipCurrentUserCall();
        loginTask.execute();
    }
}
