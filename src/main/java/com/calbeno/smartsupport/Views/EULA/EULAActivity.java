/*
 * Gate screen shown before Home that decides its own content from the result of
 * CheckEulaAcceptanceTask. The task reports back through a ConditionalTaskHandler. Both callbacks
 * wrap their work in runOnUiThread, so the view changes run on the UI thread whichever thread the
 * task calls back on. Success starts HomeActivity. Failure inflates the EULA layout, whose
 * fragment carries the accept and decline actions. Until a callback fires, no content view is set,
 * so the screen stays blank while the check runs.
 */
package com.calbeno.smartsupport.Views.EULA;

import android.content.Intent;
import android.os.Bundle;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Tasks.CheckEulaAcceptanceTask;
import com.calbeno.smartsupport.Tasks.ConditionalTaskHandler;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

/*
This activity is presented to the user when they have not yet accepted the EULA
If the user has accepted the EULA, we simply redirect them to the Home page

See EULAActivityFragment for the EULA actions
 */

public class EULAActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //  Check to see if the user has accepted the EULA
        //  If so, we will simply redirect to the Home page
        //  If not, we will present the user with the EULA
        EULAActivity activity = this;
        // Anonymous handler captures the local activity reference so the success branch can build
        // its Intent from inside the nested Runnable.
        ConditionalTaskHandler taskHandler = new ConditionalTaskHandler() {
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //  User has accepted the EULA so redirect to the Home page
                        Intent intent = new Intent(activity, HomeActivity.class);
                        startActivity(intent);
                        finish();

                    }
                });
            }
            public void failure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        //  User has NOT accepted the EULA so present it to them
                        setContentView(R.layout.activity_eula);

                    }
                });
            }
        };
        // The result arrives later through taskHandler; onCreate returns before either branch has
        // run.
        CheckEulaAcceptanceTask task = new CheckEulaAcceptanceTask(this, taskHandler);
        task.execute();

    }

    /**
     * Skipping super.onBackPressed means the back key is ignored even while the check is still
     * running and nothing is displayed yet.
     */
    @Override
    public void onBackPressed() {

        //  User cannot back out of the EULA
        //  They must either approve it or decline it
        //  Consequently, we override the back button action to do nothing

    }

}
