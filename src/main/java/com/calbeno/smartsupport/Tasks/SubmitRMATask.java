/*
 * Submits a validated RMAObject to the service with the stored access token and interprets the
 * reply. A 200 status alone is not enough: rmaSent true in the JSON body gives success() and false
 * gives rma_create_failure. A body without a usable boolean gives the post-login communication
 * failure text.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitRMATask {

    private final RMAObject rmaObject;
    private ActivityBase activity;
    private ConditionalResponseTaskHandler action;

    public SubmitRMATask(ActivityBase activity,
            ConditionalResponseTaskHandler action,
            RMAObject rmaObject){
        this.activity = activity;
        this.action = action;
        this.rmaObject = rmaObject;
    }

    public void execute(){
        // Invalid input fails without a message; the details are in the object's getErrors().
        if ((rmaObject == null) || (!rmaObject.valid())) {
            this.action.failure();
            return;
        }

        callSubmitRMA();
    }

    private void callSubmitRMA() {
        try {
            // Read once before the request is built, so the header carries the token stored at
            // this moment.
            String accessToken = SmartSupport.getInstance().getAccessToken(activity);
            API apiPost = new API(new APIListener(activity){
                @Override
                public void onComplete(int resultCode, String statusMessage, String response) {
                    if (resultCode == 200) {
                        try {
                            JSONObject responseJSON = new JSONObject(response);
                            // getBoolean throws JSONException when the key is missing or holds
                            // neither a boolean nor a true/false string, which lands in the catch
                            // below.
                            Boolean success = responseJSON.getBoolean("rmaSent");

                            if (success) {
                                action.success();
                            } else {
                                action.failure(activity.getString(R.string.rma_create_failure));
                            }
                        } catch (JSONException e) {
                            action.failure(activity.getString(R.string.communication_failure_post_login));
                        }
                    } else {
                        // A null or empty error body falls back to a generic message rather than
                        // building one from nothing.
                        if ((response != null) && (!response.isEmpty())) {
                            action.failure(API.buildErrorMessage(response));
                        } else {
                            action.failure(activity.getString(R.string.communication_failure_post_login));
                        }
                    }
                }
            });

            apiPost.execute(new String[] { "https://services.example/Api/V1/RMA/Create", rmaObject.toJson(), "application/json", "Authorization", "Bearer " + accessToken});
        } catch (Exception e) {
            this.action.failure();
        }
    }
}
