/*
 * Checks a serial number against the support service's RMA validation endpoint and reports the
 * result through a ConditionalResponseTaskHandler. The constructor only stores its three
 * arguments. execute first checks the object locally, then sends an authenticated request whose
 * callback parses the reply. Each path in the code ends in a handler call: failure, with or
 * without a message, or setResponse followed by success.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateSerialNumberTask {
    private ActivityBase activity;
    private ConditionalResponseTaskHandler action;
    private final SerialNumberObject serialNumberObject;

    public ValidateSerialNumberTask(ActivityBase activity, ConditionalResponseTaskHandler action,
                                    SerialNumberObject serialNumberObject) {
        this.activity = activity;
        this.action = action;
        this.serialNumberObject = serialNumberObject;
    }

    public void execute() {
        // A null object, or one whose valid() is false, never reaches the network and gets the
        // failure with no message.
        if(serialNumberObject != null && serialNumberObject.valid()) {
            try {
                API api = new API(new APIListener(activity) {
                    @Override
                    public void onComplete(int responseCode, String responseMessage, String body) {
                        if (responseCode == 200) {
                            try {
                                JSONObject jResults = new JSONObject(body);
                                // Only a 200 reply is parsed. It must hold a boolean "valid"; a
                                // missing or non-boolean key throws JSONException and becomes the
                                // generic communication failure.
                                if(!jResults.getBoolean("valid")) {
                                    action.failure("Serial Number '"+ serialNumberObject.getSerialNumber() +"' was not found.");
                                }
                                else {
                                    // setResponse runs before success, so the handler already
                                    // holds the confirmed serial number when success is called.
                                    action.setResponse(serialNumberObject.getSerialNumber());
                                    action.success();
                                }
                            } catch (JSONException e) {
                                action.failure(activity.getString(R.string.communication_failure_post_login));
                            }
                        } else {
                            // For any other status, a non-empty body is turned into a message by
                            // API.buildErrorMessage; a null or empty body falls back to the
                            // generic string.
                            if (body != null && !body.isEmpty()) {
                                action.failure(API.buildErrorMessage(body));
                            } else {
                                action.failure(activity.getString(R.string.communication_failure_post_login));
                            }
                        }
                    }
                }, true);
                // The serial number is appended to the path before the whole URL is passed to
                // API.URLEncode. The request sends an empty body and a bearer token from
                // SmartSupport.
                api.execute(
                        API.URLEncode("https://support-api.example/Api/V1/SerialNumbers/Validate/RMA/" + serialNumberObject.getSerialNumber()),
                        "",
                        "application/json",
                        "Authorization",
                        "Bearer " + SmartSupport.getInstance().getAccessToken(activity));
            } catch (Exception e) {
                // An exception while building or starting the request ends in the failure with no
                // message.
                action.failure();
            }
        }
        else {
            action.failure();
        }
    }
}
