/*
 * A single shared instance is reached through getInstance. The access token lives in
 * SharedPreferences, so it outlasts the process, while the user, the EULA and the popup flag are
 * plain fields that start empty in each new process. clearUserSession removes the token and drops
 * the user and the EULA, but it leaves the popup flag set.
 */
package com.calbeno.smartsupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.calbeno.smartsupport.Views.EULA.EULA;

/*
Holds the signed-in user's session: the access token (kept in SharedPreferences), the user and
the latest EULA
*/

public class SmartSupport {

    private static final String PREFERENCES = "SmartSupport";
    private static final String ACCESS_TOKEN = "accessToken";

    /**
     * The instance is created lazily on the first getInstance call.
     */
    private static SmartSupport instance;

    private User user;
    private EULA eula;
    private boolean hasShownIncompleteProfilePopup = false;

    private SmartSupport() {
    }

    public static SmartSupport getInstance() {
        if (instance == null) {
            instance = new SmartSupport();
        }
        return instance;
    }

    public String getAccessToken(Context context) {
        // Returns an empty string, not null, when no token is stored, for example after
        // clearUserSession.
        return preferences(context).getString(ACCESS_TOKEN, "");
    }

    public void setAccessToken(Context context, String accessToken) {
        // apply writes to disk in the background, but a following getAccessToken already sees the
        // new value.
        preferences(context).edit().putString(ACCESS_TOKEN, accessToken).apply();
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public EULA getEULA() {
        return eula;
    }

    public void setEULA(EULA eula) {
        this.eula = eula;
    }

    public void clearUserSession(Context context) {
        preferences(context).edit().remove(ACCESS_TOKEN).apply();
        user = null;
        eula = null;
    }

    public boolean getHasShownIncompleteProfilePopup() {
        return hasShownIncompleteProfilePopup;
    }

    public void setHasShownIncompleteProfilePopup(boolean hasShownIncompleteProfilePopup) {
        this.hasShownIncompleteProfilePopup = hasShownIncompleteProfilePopup;
    }

    public boolean hasPhone() {
        return hasFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public boolean hasCamera() {
        return hasFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private boolean hasFeature(String feature) {
        // This reads the application context, so it depends on SmartSupportApplication.onCreate
        // having run first.
        return SmartSupportApplication.getGlobalContext().getPackageManager().hasSystemFeature(feature);
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
