/*
 * Starts the support service, points the app at it through a system property and launches
 * whichever activity the manifest marks as launcher. It then prints every visible, non-empty text
 * in the window's view tree. The server is stopped in finally, so it shuts down even when the
 * launch throws.
 */
package com.calbeno.smartsupport;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import supportservice.SupportService;

/**
 * Starts the app as its host would: the support-service stand-in on a free port of 127.0.0.1,
 * the smartsupport.server setting pointed at it, and the launcher activity under Robolectric.
 * Prints the texts the start screen shows. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 asks for any free port; getPort then gives the actual one, which the property
        // needs.
        SupportService server = SupportService.start(0);
        // Set before the activity is built, so the app picks up this server's address when it
        // starts.
        System.setProperty("smartsupport.server", "http://127.0.0.1:" + server.getPort());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher is found by resolving a MAIN/LAUNCHER intent limited to this package
            // rather than naming a class. get(0) throws if the manifest declares none.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
            Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            // Robolectric's setup drives the activity through create, start, resume and visible,
            // so the view tree exists before printing.
            Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
            System.out.println("Smart Support is running against " + System.getProperty("smartsupport.server"));
            System.out.println(activityClass.getSimpleName() + " shows:");
            printTexts(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown also excludes views inside hidden parents. Button extends TextView, so buttons
        // pass the first check and are only marked differently.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof android.widget.Button ? "  [button] " : "  ") + ((TextView) view).getText());
        }
        // Depth-first recursion prints texts in the order of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
