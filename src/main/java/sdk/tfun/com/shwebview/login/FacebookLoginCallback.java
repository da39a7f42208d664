/*
 * Receives the Facebook user id and access token once Facebook login succeeds.
 */
package sdk.tfun.com.shwebview.login;

public interface FacebookLoginCallback {
    void onSuccess(String uid, String token);
}
