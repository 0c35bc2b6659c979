/*
 * Handles the Back key for activities built on this class, using a press counter kept in shared
 * preferences. The first two presses show the UpRise confirmation dialog, and the third resets the
 * counter and finishes the activity. It also dismisses the ad dialog whenever the activity pauses.
 */
package com.talleria.uprise;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.talleria.uprise.utils.StringConstants;
import com.talleria.uprise.utils.UpriseSharedPreference;

public abstract class BaseActivity extends Activity {

    protected UpRise uprise = new UpRise(this);
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (UpRise.isSDKInitialized()) {
                // The count defaults to 1 when nothing is stored yet, so a fresh install starts
                // the cycle at 1.
                int backPressedCount = UpriseSharedPreference.getInstance(
                        getApplicationContext()).getIntValue(StringConstants.SHRD_PREF_GAMES_AND_APPS_VISIT_NUMBER, 1);
                // Trace: a read of 1 shows the dialog and stores 2, and a read of 2 shows it again
                // and stores 3. A read of 3 takes the else branch.
                if (backPressedCount < 3) {
                    UpRise.upRise.displayConfirmationDialog();
                    UpriseSharedPreference.getInstance(getApplicationContext()).setIntValue(
                            StringConstants.SHRD_PREF_GAMES_AND_APPS_VISIT_NUMBER, backPressedCount+1);
                } else {
                    // Resetting to 1 before finish() makes the next visit start the cycle again.
                    // Returning true marks the key as consumed.
                    UpriseSharedPreference.getInstance(getApplicationContext()).setIntValue(
                            StringConstants.SHRD_PREF_GAMES_AND_APPS_VISIT_NUMBER, 1);
                    finish();
                    ret = true;
                }
            } else {
                Toast.makeText(
                        getApplicationContext(),
                        "SDK Is not initialized. Call startUpRise with appropriate parameters",
                        Toast.LENGTH_SHORT).show();
                // Without initialization, Back gets the framework's default handling after the
                // toast.
                ret = super.onKeyUp(keyCode, event);
            }
            break;
        }
        // Other key codes leave ret false, so those events are reported as unhandled.
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // adDialog may be null, so dismiss is called only when it is set.
        if (uprise.adDialog != null)
            uprise.adDialog.dismiss();
    }
}
