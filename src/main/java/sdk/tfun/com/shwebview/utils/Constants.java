package sdk.tfun.com.shwebview.utils;

public class Constants {
    /** The game portal server; tests and the start run point it at the local portal stand-in. */
    public static String SDK_HOST = "https://sdk.game-portal.example";
    public static final String SYS_TYPE = "android";
    public static final String FB_SHARE_OPTIONS = "fb_share_options";

    public static String GOOGLE_ADVERTISING_ID = "";
    public static String DEVICE_INFO = "";
    public static String UNAME = "";
    public static String UID = "";
    public static String TOKENID = "";
    public static String TIMESTAMP = "";
    /** The JSON of the pay in progress. */
    public static String PAY_OPTIONS = "";

    public static boolean OPEN_LOGIN_WINDOW = false;
    public static boolean COLLECTIONFB = false;
}
