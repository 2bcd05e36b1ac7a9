/*
 * Looks up the details of one RMA number with the stored access token and hands the raw reply to a
 * ConditionalResponseTaskHandler. A 200 reply with a body is stored on the handler before
 * success(); every other outcome calls a failure method, with a message when one can be built.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

public class GetRMADetailsTask {
    private ConditionalResponseTaskHandler action;
    private ActivityBase activity;
    private String rmaNumber;

    public GetRMADetailsTask(ActivityBase activity, ConditionalResponseTaskHandler action, String rmaNumber){
        this.activity = activity;
        this.action = action;
        this.rmaNumber = rmaNumber;
    }

    public void execute() {
        try {
            new API(new APIListener(activity) {
                        @Override
                        public void onComplete(int statusCode, String statusMessage, String responseString) {
                            if (statusCode == 200) {
                                // A 200 reply with a null or empty body still counts as a failure,
                                // using the generic post-login communication message.
                                if (responseString != null && !responseString.isEmpty()) {
                                    action.setResponse(responseString);
                                    action.success();
                                } else {
                                    action.failure(activity.getString(R.string.communication_failure_post_login));
                                }
                            } else {
                                action.failure(API.buildErrorMessage(responseString));
                            }
                        }
                    }, true).execute(API.URLEncode("https://smartsupport.example/Api/V1/RMA/Details/" + rmaNumber), "",
                                        "application/json", "Authorization",
                                        "Bearer " + SmartSupport.getInstance().getAccessToken(activity));
        }
        catch (Exception ex){
            // Exceptions while building or starting the request end in failure() with no message.
            action.failure();
        }
    }

}
