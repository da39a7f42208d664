/*
 * Receives a login's outcome: an account, a failure code with a message, or an error.
 */
package sdk.tfun.com.shwebview.login;

public interface LoginCallback {
    void onLoginSuccess(int code, LoginResult loginResult);

    void onLoginFailed(int code, String msg);

    void onLoginError(String msg);
}
