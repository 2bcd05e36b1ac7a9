/*
 * Sends a forgotten-password request for a validated email and reports the outcome through a
 * ConditionalTaskHandler. execute() rejects a null or invalid object with a failure that carries
 * no message. Otherwise the stored user session is cleared and the body is posted; a 200 status
 * yields success(), and any other status yields failure with text built from the response.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

public class ResetPasswordTask {
    private final ResetPasswordObject resetPasswordObject;
    private ActivityBase activity;
    private ConditionalTaskHandler action;

    public ResetPasswordTask(ActivityBase activity,
            ConditionalTaskHandler action,
            ResetPasswordObject resetPasswordObject){
        this.activity = activity;
        this.action = action;
        this.resetPasswordObject = resetPasswordObject;
    }

    public void execute(){
        if ((resetPasswordObject == null) || (!resetPasswordObject.valid())) {
            this.action.failure();
            return;
        }

        // Exceptions from building or sending the request are caught inside callResetPasswordAPI
        // and reported as failure().
        callResetPasswordAPI();
    }

    private void callResetPasswordAPI() {
        try {
            SmartSupport.getInstance().clearUserSession(activity);
            API apiPost = new API(new APIListener(activity){
                @Override
                public void onComplete(int resultCode, String statusMessage, String response) {
                    if (resultCode == 200) {
                        action.success();
                    } else {
                        action.failure(API.buildErrorMessage(response));
                    }
                }
            });

            apiPost.execute(new String[] { "https://accounts.example/Api/v1/Users/ForgotPassword", resetPasswordObject.toJson(), "application/json" });
        } catch (Exception e) {
            this.action.failure();
        }
    }
}
