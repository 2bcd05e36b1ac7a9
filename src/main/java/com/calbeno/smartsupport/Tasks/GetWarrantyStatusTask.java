/*
 * Requests the warranty status of one serial number with the stored bearer token and gives the raw
 * reply to a ConditionalResponseTaskHandler. The serial number comes from the SerialNumberObject
 * and is appended to the path before API.URLEncode is applied to the whole address. A 200 reply is
 * stored on the handler and success() is called; other outcomes call failure with a message where
 * one can be built.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

public class GetWarrantyStatusTask {

    private ConditionalResponseTaskHandler action;
    private ActivityBase activity;
    private SerialNumberObject serialNumberObject;

    public GetWarrantyStatusTask(ActivityBase activity, ConditionalResponseTaskHandler action, SerialNumberObject serialNumberObject) {
        this.activity = activity;
        this.action = action;
        this.serialNumberObject = serialNumberObject;
    }

    public void execute() {
        try {
            new API(new APIListener(activity) {
                        @Override
                        public void onComplete(int statusCode, String statusMessage, String responseString) {
                            if (statusCode == 200) {
                                action.setResponse(responseString);
                                action.success();
                            } else {
                                // A non-200 reply with a body gets its message from
                                // API.buildErrorMessage; a null or empty body gets the generic
                                // post-login communication text.
                                if (responseString != null && !responseString.isEmpty()) {
                                   action.failure(API.buildErrorMessage(responseString));
                                } else {
									action.failure(activity.getString(R.string.communication_failure_post_login));
                                }
                            }
                        }
                    }, true).execute(API.URLEncode("https://smartsupport.example/Api/V1/Warranty/Status/" + serialNumberObject.getSerialNumber()), "",
                    "application/json", "Authorization", "Bearer " + SmartSupport.getInstance().getAccessToken(activity));
        } catch (Exception ex) {
            // Setup errors, including a null serialNumberObject, end in failure() without a
            // message.
            action.failure();
        }
    }
}
