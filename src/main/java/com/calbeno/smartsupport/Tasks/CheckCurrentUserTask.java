/*
 * Fetches the signed-in user's profile with a bearer token, builds a User from the JSON reply,
 * stores it on the SmartSupport singleton and reports the outcome through the given
 * ConditionalTaskHandler. execute() starts the request and the listener hands the reply to
 * handleCurrentUserResponse, which alone chooses between success() and failure(). The user is
 * stored only when every required field parses; a parse error or a non-200 status calls failure()
 * and stores nothing.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.User;
import com.calbeno.smartsupport.Views.EULA.EULA;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckCurrentUserTask {
    private ActivityBase activity;
    private ConditionalTaskHandler action;
    private String authToken;

    public CheckCurrentUserTask(ActivityBase activity, ConditionalTaskHandler action, String authToken){
        this.activity = activity;
        this.authToken = authToken;
        this.action = action;
    }

    public void execute() {
        new API(new APIListener(activity) {
                    @Override
                    public void onComplete(int statusCode, String statusMessage, String responseString) {
                        handleCurrentUserResponse(statusCode, responseString, action);
                    }
                }, true).execute("https://smartsupport.example/Api/V1/Users/CurrentUser", "", "application/json", "Authorization",
                                        "Bearer " + authToken);
    }


    /**
     * Each getString call throws JSONException when its key is absent, so one missing profile
     * field sends the whole reply to the failure path. action may be null, in which case the
     * outcome is dropped.
     */
    private void handleCurrentUserResponse(int statusCode, String responseString, ConditionalTaskHandler action){
        if (statusCode == 200){
            try {
                User user = new User();
                JSONObject userObject = new JSONObject(responseString);
                user.setId(userObject.getString("id"));
                user.setFirstName(userObject.getString("firstName"));
                user.setLastName(userObject.getString("lastName"));
                user.setEmail(userObject.getString("email"));
                user.setPhoneNumber(userObject.getString("phoneNumber"));
                user.setCompanyName(userObject.getString("companyName"));
                user.setRegion(userObject.getString("region"));
                // The product is set to a fixed value rather than read from the reply.
                user.setProduct("EdgeVR / Vid-Center / Op-Center");
                //If the GDPR status is not returned, assume it is not accepted.
                if (!userObject.isNull("acceptedGDPR")){
                    user.setAcceptedGDPR(userObject.getBoolean("acceptedGDPR"));
                }
                else
                    user.setAcceptedGDPR(false);
                // optJSONObject returns null when acceptedEULA is absent, JSON null or not an
                // object, and then no accepted EULA is set; the EULA's author argument is null
                // because this reply is not read for it.
                if (userObject.optJSONObject("acceptedEULA") != null) {
                    user.setAcceptedEULA(new EULA(
                            userObject.getJSONObject("acceptedEULA").getString("id"),
                            userObject.getJSONObject("acceptedEULA").getString("title"),
                            userObject.getJSONObject("acceptedEULA").getString("details"),
                            userObject.getJSONObject("acceptedEULA").getString("status"), null,
                            userObject.getJSONObject("acceptedEULA").getString("createdDate"),
                            userObject.getJSONObject("acceptedEULA").getString("publishedDate")));
                }
                // The user is already on the singleton when success() runs, so the handler can
                // read it from there.
                SmartSupport.getInstance().setUser(user);
                if (action != null) {
                    action.success();
                }
            } catch (JSONException ex) {
                if (action != null) {
                    action.failure();
                }
            }
        } else
        {
            if (action != null) {
                action.failure();
            }
        }
    }

}
