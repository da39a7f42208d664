/*
 * Holds the account a login gives as plain strings, each null until it is set.
 */
package sdk.tfun.com.shwebview.login;

/**
 * The game account that a login gives.
 */
public class LoginResult {
    private String uid;
    private String timeStamp;
    private String token;
    private String uname;
    /**
     * A string, not a boolean; parseLoginResult sends it as first_login, and while it stays null
     * that key is left out of the page's JSON.
     */
    private String is_firstLogin;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getIs_firstLogin() {
        return is_firstLogin;
    }

    public void setIs_firstLogin(String is_firstLogin) {
        this.is_firstLogin = is_firstLogin;
    }
}
