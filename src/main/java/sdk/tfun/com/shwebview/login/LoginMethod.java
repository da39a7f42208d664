/*
 * A login provider: login runs with the given params and context, and the host must pass it
 * activity results, stop, destroy and logout.
 */
package sdk.tfun.com.shwebview.login;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public interface LoginMethod {
    void login(HashMap<String, Object> params, Context context, LoginCallback callback);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void onStop();

    void onDestroy();

    void logOut();
}
