/*
 * Base class for callbacks from API. Subclasses supply onComplete, and the failure handlers by
 * default delegate to the owning activity; their boolean result tells API whether to suppress
 * onComplete.
 */
package com.calbeno.smartsupport.WebService;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.utils.LogUtils;

public abstract class APIListener {

    private ActivityBase activity;

    public APIListener(ActivityBase _activity) {
        activity = _activity;
    }

    public abstract void onComplete(int httpResultCode, String httpResultString, String httpResponse);

    /**
     * Without an activity, the failure is only logged and true is returned, so API skips
     * onComplete.
     */
    public boolean eulaAcceptanceFailure() {
        if (activity != null)
            return activity.handleEulaAcceptanceFailure();
        else {
            LogUtils.d("SmartSupport", "EULA Acceptance Missing");
            return true;
        }
    }
    public boolean disabledAccountFailure() {
        if (activity != null)
            return activity.handleDisabledAccount(activity.getString(R.string.error_account_disabled));
        else {
            LogUtils.d("SmartSupport", "Disabled Account Error");
            return true;
        }
    }

    /**
     * Returns nothing, so a session expiry never suppresses onComplete.
     */
    public void sessionExpired() {
        if (activity != null)
            activity.handleCriticalFailure(activity.getString(R.string.session_invalidated));
        else
            LogUtils.d("SmartSupport", "Session expired");

    }
}
