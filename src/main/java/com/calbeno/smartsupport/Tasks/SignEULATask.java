/*
 * Signs the current EULA on the service using a token supplied by the caller, then re-checks the
 * current user with that same token before reporting success. The EULA id is read from
 * SmartSupport at execute() time; if getEULA() returns null, the catch turns this into failure().
 * Success and both failure forms from CheckCurrentUserTask pass straight through to this task's
 * handler.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SignEULATask {
    private ActivityBase activity;
    private String authToken;
    private ConditionalTaskHandler action;

    public SignEULATask(ActivityBase activity,
                        ConditionalTaskHandler action,
                        String authToken){
        this.activity = activity;
        this.authToken = authToken;
        this.action = action;
    }


    public void execute(){
        try {
            API apiPost = new API(new APIListener(activity){
                @Override
                public void onComplete(int resultCode, String statusMessage, String response) {
                    if (resultCode == 200) {
                        // Signing alone does not report success; the user check must pass too.
                        CheckCurrentUserTask checkTask =
                        new CheckCurrentUserTask(
                            activity,
                            new ConditionalTaskHandler() {
                                @Override
                                public void success() { action.success(); }
                                @Override
                                public void failure() { action.failure(); }
                                @Override
                                public void failure(String message) { action.failure(message); }
                            },
                            authToken
                        );
                        checkTask.execute();
                    } else {
                        try {
                            JSONObject json_error = new JSONObject(response);

                            // optString returns an empty string when the key is absent, so the
                            // message can be just a newline. A body that is not JSON gives a
                            // failure without a message instead.
                            String errors = json_error.optString("error_description");
                            errors = errors + "\n";

                            action.failure(errors);
                        } catch (JSONException e) {
                            action.failure();
                        }
                    }
                }
            });

            // authToken here is the constructor argument, not the stored access token.
            apiPost.execute(new String[] { "https://services.example/Api/V1/Eulas/Sign/" + SmartSupport.getInstance().getEULA().getEulaId(),
                "", "application/json", "Authorization", "Bearer " + authToken});
        } catch (Exception e) {
            this.action.failure();
        }
    }
}
