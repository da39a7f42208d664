/*
 * Holds the wallet config fields. Only wallet_package_name has a getter, which GPPayInterface uses
 * to find and start the wallet app; the other fields are write-only here.
 */
package sdk.tfun.com.shwebview.wallet.entity;

/**
 * The wallet config that the portal's google_wallet.php gives.
 */
public class GoogleBean {
    private String downloadurl;
    private String name;
    private String packageName;
    private int tapfunSwitch;
    /**
     * The package of the wallet app; it also forms the pay action, the package plus ".PAY".
     */
    private String wallet_package_name;
    private int game_switch;
    private int gameVersionCode;
    private String game_url;

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTapfunSwitch(int tapfunSwitch) {
        this.tapfunSwitch = tapfunSwitch;
    }

    public String getWallet_package_name() {
        return wallet_package_name;
    }

    public void setWallet_package_name(String wallet_package_name) {
        this.wallet_package_name = wallet_package_name;
    }

    public void setGame_switch(int game_switch) {
        this.game_switch = game_switch;
    }

    public void setGameVersionCode(int gameVersionCode) {
        this.gameVersionCode = gameVersionCode;
    }

    public void setGame_url(String game_url) {
        this.game_url = game_url;
    }
}
