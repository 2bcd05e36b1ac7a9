/*
 * Checks a serial number's warranty by calling the service with the serial in the URL path and the
 * stored access token as a bearer header. On a 200 status the raw response is stored on the
 * handler before success() fires; other statuses give failure with a message built from the
 * response.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

public class SearchWarrantySerialNumberTask {

    private final SerialNumberObject serialNumberObject;
    private ActivityBase activity;
    private ConditionalResponseTaskHandler action;

    public SearchWarrantySerialNumberTask(ActivityBase activity,
            ConditionalResponseTaskHandler action,
            SerialNumberObject serialNumberObject){
        this.activity = activity;
        this.action = action;
        this.serialNumberObject = serialNumberObject;
    }

    public void execute(){

        if ((serialNumberObject == null) || (!serialNumberObject.valid())) {
            this.action.failure();
            return;
        }

        try {
            API apiPost = new API(new APIListener(activity){
                @Override
                public void onComplete(int resultCode, String statusMessage, String response) {
                    if (resultCode == 200) {
                        // setResponse comes before success() so the handler already holds the body
                        // when it reacts.
                        action.setResponse(response);
                        action.success();

                    } else {
                        action.failure(API.buildErrorMessage(response));
                    }
                }
            }, true);

            // The serial has passed valid(), so it holds only letters, digits and hyphens; the
            // request body is empty.
            apiPost.execute(new String[] { API.URLEncode("https://services.example/Api/V1/SerialNumbers/Validate/Warranty/" + serialNumberObject.getSerialNumber()),
                    "", "application/json", "Authorization", "Bearer " + SmartSupport.getInstance().getAccessToken(activity)});
        } catch (Exception e) {
            this.action.failure();
        }
    }
}
