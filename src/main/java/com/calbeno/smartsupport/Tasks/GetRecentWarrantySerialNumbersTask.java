/*
 * Fetches the user's recent warranty serial-number searches and passes the reply to a
 * ConditionalResponseTaskHandler. execute() only delegates to callGetSerialNumbers, which sends
 * the request with the stored bearer token and a history count read from the number_history_count
 * string resource. A 200 reply is handed over unchanged before success(); other replies are turned
 * into an error message from the body.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRecentWarrantySerialNumbersTask {

    private ConditionalResponseTaskHandler action;

    private ActivityBase activity;

    public GetRecentWarrantySerialNumbersTask(ActivityBase activity,
            ConditionalResponseTaskHandler action) {
        this.activity = activity;
        this.action = action;
    }

    public void execute() {
        callGetSerialNumbers();
    }

    private void callGetSerialNumbers() {
        try {
            new API(new APIListener(activity) {
                @Override
                public void onComplete(int statusCode, String statusMessage,
                        String responseString) {
                    // Unlike GetRMADetailsTask, a 200 reply is passed on even when its body is
                    // empty.
                    if (statusCode == 200) {
                        action.setResponse(responseString);
                        action.success();
                    } else {
                        try {
                            if (responseString != null
                                    && !responseString.isEmpty()) {
                                JSONObject responseObject = new JSONObject(
                                        responseString);
                                // The message is error_description plus a newline; optString gives
                                // an empty string when the field is missing, so a body of {}
                                // yields a message holding only a newline.
                                action.failure(responseObject.optString(
                                        "error_description") + "\n");
                            } else {
                                action.failure(activity.getString(
                                        R.string.communication_failure_post_login));
                            }
                        } catch (JSONException jsonException) {
                            // A body that is not valid JSON calls failure() without a message, so
                            // a handler that overrides only failure(String) is not reached.
                            action.failure();
                        }
                    }
                }
            }, true).execute(
                    "https://smartsupport.example/Api/V1/SerialNumbers/SearchHistory/Warranty/"
                            + activity.getString(
                            R.string.number_history_count), "",
                    "application/json", "Authorization",
                    "Bearer " + SmartSupport.getInstance().getAccessToken(
                            activity));
        } catch (Exception ex) {
            action.failure();
        }
    }

}
