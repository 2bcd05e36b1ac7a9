/*
 * Tests the home screen and what is reached from it: the seven feature tiles, the navigation
 * drawer, the profile editor, the accepted EULA and how the app reacts to server refusals. Most
 * tests log in first, so the SmartSupport singleton holds a user, and then drive views and follow
 * started activities through next or nextIntent. Dialogs and toasts are read from Robolectric's
 * latest-shown shadows, so each check looks only at the most recent one.
 */
package com.calbeno.smartsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.calbeno.smartsupport.Views.AskAnExpert.AskExpertActivity;
import com.calbeno.smartsupport.Views.EULA.EULAActivity;
import com.calbeno.smartsupport.Views.EULA.EULADisplayActivity;
import com.calbeno.smartsupport.Views.Home.HomeActivity;
import com.calbeno.smartsupport.Views.Login.LoginActivity;
import com.calbeno.smartsupport.Views.RMA.RMAAboutActivity;
import com.calbeno.smartsupport.Views.Resources.ResourcesActivity;
import com.calbeno.smartsupport.Views.ServiceRequest.ServiceRequestAboutActivity;
import com.calbeno.smartsupport.Views.Troubleshooting.TroubleshootingActivity;
import com.calbeno.smartsupport.Views.UserProfile.UserProfileActivity;
import com.calbeno.smartsupport.Views.Videos.VideosActivity;
import com.calbeno.smartsupport.Views.Warranty.WarrantyAboutActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home menu and drawer, edit profile, accepted EULA, server-side refusals. */
public class HomeJobsTest extends AppTestBase {

    @Test
    public void homeTilesOpenTheSevenFeatures() {
        Activity home = logIn(ACCEPTED_USER);
        // tiles and features are parallel arrays: the tile at index i must start the feature at
        // the same index.
        int[] tiles = {R.id.home_rma_button, R.id.home_videos_button, R.id.home_troubleshooting_button, R.id.home_warranty_button,
                R.id.home_service_request_button, R.id.home_resources_button, R.id.home_expert_button};
        Class<?>[] features = {RMAAboutActivity.class, VideosActivity.class, TroubleshootingActivity.class, WarrantyAboutActivity.class,
                ServiceRequestAboutActivity.class, ResourcesActivity.class, AskExpertActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(home, tiles[i]);
            // nextIntent consumes each started intent, so every pass checks only the activity its
            // own click began, and the features are never actually launched.
            assertEquals(features[i].getName(), nextIntent().getComponent().getClassName());
        }
    }

    @Test
    public void drawerOpensMyProfileAndHomeIconAsksFirst() {
        Activity home = logIn(ACCEPTED_USER);
        ListView drawer = openDrawer(home);
        // The drawer list holds three entries; positions 1 and 2 open the profile and the accepted
        // EULA.
        assertEquals(3, drawer.getCount());
        // No row view is passed; only the position and id reach the list's listener.
        drawer.performItemClick(null, 1, 1);
        UserProfileActivity profile = next(UserProfileActivity.class);

        // The home icon does not leave at once: it shows a confirm dialog, and only the dialog's
        // positive button starts home.
        click(profile, R.id.goHome);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.confirm_dialog_text), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(HomeActivity.class);
    }

    @Test
    public void homeWithoutUserReportsExpiredSession() {
        // With the session cleared before the test and no login, home finds no user and shows a
        // Session Expired dialog.
        launch(HomeActivity.class);
        assertEquals("Session Expired", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void incompleteProfileIsCompletedAndSaved() {
        // This account is expected to have no region, so home prompts for the profile right after
        // login.
        Activity home = logIn("noregion@example.com");
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Incomplete Profile", shadowOf(prompt).getTitle().toString());
        // Accepting the prompt opens the profile screen filled in with the stored user's details.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UserProfileActivity profile = next(UserProfileActivity.class);
        assertEquals("Nora", text(profile, R.id.user_profile_firstname_text));

        ((Spinner) profile.findViewById(R.id.user_profile_region_spinner)).setSelection(2);
        // Saving with region position 2 sends the update, returns home with a toast, and the
        // stored user then reports Europe.
        click(profile, R.id.user_profile_button);
        next(HomeActivity.class);
        assertEquals("User Profile Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Europe", SmartSupport.getInstance().getUser().getRegion());
    }

    @Test
    public void profileUpdateTakesReplyWithoutGdprAnswerOrAcceptedEula() throws Exception {
        logIn(ACCEPTED_USER);
        UserProfileActivity profile = launch(UserProfileActivity.class);
        // This reply has no GDPR answer and no accepted EULA; the update must still return home,
        // and its user replaces the stored one.
        try (AutoCloseable reply = answering(200, SIGNED_IN_REPLY)) {
            click(profile, R.id.user_profile_button);
            next(HomeActivity.class);
        }
        assertEquals("Gia", SmartSupport.getInstance().getUser().getFirstName());
    }

    @Test
    public void profileShowsFieldErrors() {
        logIn(ACCEPTED_USER);
        UserProfileActivity profile = launch(UserProfileActivity.class);
        type(profile, R.id.user_profile_firstname_text, "");
        // An empty first name and a password that the empty confirm field does not match must both
        // be reported in one pass.
        type(profile, R.id.user_profile_password_text, "abc");
        click(profile, R.id.user_profile_button);
        String errors = text(profile, R.id.user_profile_errors_textview);
        assertTrue(errors, errors.contains(profile.getString(R.string.first_name_may_not_be_blank).trim()));
        assertTrue(errors, errors.contains(profile.getString(R.string.passwords_are_not_equal).trim()));
    }

    @Test
    public void drawerShowsTheAcceptedEula() {
        Activity home = logIn(ACCEPTED_USER);
        // Position 2 opens the EULA the user has already accepted, as the server returns it.
        openDrawer(home).performItemClick(null, 2, 2);
        EULADisplayActivity eula = next(EULADisplayActivity.class);
        assertEquals("SmartSupport End User License Agreement (2024)", text(eula, R.id.eula_title_text));
        assertTrue(text(eula, R.id.eula_license_text).startsWith("By using SmartSupport you agree"));
    }

    @Test
    public void serverRefusalsReachTheirHandlers() {
        // A user who has not accepted the latest EULA is sent to it.
        logIn("pending@example.com");
        // The warranty screen is launched directly; its own server request leads to the EULA
        // screen, which next waits for.
        launch(WarrantyAboutActivity.class);
        next(EULAActivity.class);

        // A token the server does not know ends the session.
        SmartSupport.getInstance().setAccessToken(RuntimeEnvironment.getApplication(), "unknown-token");
        // The token the server does not know makes the warranty request fail, and the wait looks
        // for the session-invalidated message in the latest dialog.
        WarrantyAboutActivity warranty = launch(WarrantyAboutActivity.class);
        String expired = warranty.getString(R.string.session_invalidated);
        waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null
                && expired.equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));

        // A disabled account is told so; OK clears the session and starts over.
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_email_text, "disabled@example.com");
        type(login, R.id.login_password_text, PASSWORD);
        click(login, R.id.login_sign_in_button);
        String disabled = login.getString(R.string.error_account_disabled);
        // The disabled-account dialog only appears after the server has answered the login.
        waitUntil(() -> disabled.equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK leads to the start screen rather than to login, and the stored token is then empty.
        next(StartActivity.class);
        assertTrue(SmartSupport.getInstance().getAccessToken(login).isEmpty());
    }

    /** Taps the toolbar's menu icon and returns the drawer's list. */
    private static ListView openDrawer(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.MyAppBar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // Every ImageButton child of the toolbar is clicked; the navigation icon is one of
            // them.
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // The drawer slides open frame by frame; Robolectric draws no frames, so run them here.
        for (int frame = 0; frame < 20; frame++) {
            // Each pass moves the clock on by 50 ms, so the 20 passes cover one second of the open
            // animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawerLayout.computeScroll();
        }
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));
        // The drawer panel is expected to be the DrawerLayout's last child and is cast straight to
        // a list.
        return (ListView) drawerLayout.getChildAt(drawerLayout.getChildCount() - 1);
    }
}
