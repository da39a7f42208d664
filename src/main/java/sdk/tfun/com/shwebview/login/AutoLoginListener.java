/*
 * Receives the account and result code of a login that runs without the login window.
 */
package sdk.tfun.com.shwebview.login;

public interface AutoLoginListener {
    void onLoginSuccess(int code, LoginResult result);
}
