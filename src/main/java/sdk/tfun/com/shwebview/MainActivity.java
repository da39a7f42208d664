/*
 * Forwards each lifecycle event, new intent and activity result of the host activity to SHSDK, and
 * turns the back key into the SDK's exit dialog.
 */
package sdk.tfun.com.shwebview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The host Activity of the game: the SDK makes it a full-screen WebView.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SHSDK.getInstance(this).initWebView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SHSDK.getInstance(this).sdkOnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SHSDK.getInstance(this).sdkOnStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SHSDK.getInstance(this).sdkOnResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SHSDK.getInstance(this).sdkOnNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before the activity's own teardown runs.
        SHSDK.getInstance(this).sdkOnDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started for a result from this activity arrive only here, so this
        // call is how the SDK sees them.
        SHSDK.getInstance(this).sdkOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SHSDK.getInstance(this).showExitDialog();
            // Returning true consumes the back key, so the default handling does not finish the
            // activity; the dialog decides instead.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
