/*
 * Asks the server for the latest EULA and whether the current user has accepted it. On a 200 reply
 * the EULA is stored on the SmartSupport singleton, then success() means the user already accepted
 * and failure() means acceptance is still needed. A non-200 status or an unreadable reply never
 * reaches the handler; it goes to activity.handleCriticalFailure with the EULA-check error text.
 */
package com.calbeno.smartsupport.Tasks;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.Views.EULA.EULA;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckEulaAcceptanceTask {
    private ActivityBase activity;
    private ConditionalTaskHandler action;

    public CheckEulaAcceptanceTask(ActivityBase activity, ConditionalTaskHandler action) {
        this.activity = activity;
        this.action = action;
    }

    public void execute() {
        try {
            new API(new APIListener(activity) {
                        @Override
                        public void onComplete(int statusCode, String statusMessage, String responseString) {

                            if (statusCode == 200) {
                                try {
                                    JSONObject responseObject = new JSONObject(responseString);
                                    // latestEULA is required: getJSONObject throws when it is
                                    // missing, which ends in the critical-failure path. The fields
                                    // below use optString, so any absent one becomes an empty
                                    // string instead of an error.
                                    JSONObject eulaObject = responseObject.getJSONObject("latestEULA");
                                    String status = eulaObject.optString("status");
                                    String details = eulaObject.optString("details");
                                    String author = eulaObject.optString("author");
                                    String eulaId = eulaObject.optString("eulaId");
                                    String createdDate = eulaObject.optString("createdDate");
                                    String eulaTitle = eulaObject.optString("title");
                                    String eulaPublishedDate = eulaObject.optString("publishedDate");

                                    SmartSupport.getInstance().setEULA(new EULA(eulaId, eulaTitle, details, status, author, createdDate, eulaPublishedDate));
                                    // isNull is true both for a missing userAcceptanceDate and for
                                    // a JSON null, so either counts as not yet accepted. action is
                                    // called without a null check here and must be non-null.
                                    if (!responseObject.isNull("userAcceptanceDate")) {
                                        //The user has already accepted the EULA.
                                        action.success();
                                    } else {
                                        //Have them accept the EULA
                                        action.failure();
                                    }
                                } catch (JSONException ex) {
                                    activity.handleCriticalFailure(activity.getString(R.string.error_eula_check));
                                }
                            } else {
                                activity.handleCriticalFailure(activity.getString(R.string.error_eula_check));
                            }
                        }
                    }, true).execute("https://smartsupport.example/Api/V1/Eulas/Latest", "", "application/json", "Authorization",
                                        "Bearer " + SmartSupport.getInstance().getAccessToken(activity));
        } catch (Exception ex) {
        }
    }
}
