/*
 * Tests of the pay path that goes through a wallet app, and of the wallet helpers. sdk.pay answers
 * the page with 1001 when the wallet package is missing. When the package is installed, sdk.pay
 * starts it for a result and answers 0 on RESULT_OK. JsonUtil keeps its static GoogleBean unless
 * the portal answers with ret 0. APKinfoUtil reads and deletes APKs only within googleWallet/ on
 * external storage.
 */
package sdk.tfun.com.shwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;
import sdk.tfun.com.shwebview.wallet.entity.GoogleBean;
import sdk.tfun.com.shwebview.wallet.util.APKinfoUtil;
import sdk.tfun.com.shwebview.wallet.util.JsonUtil;

public class PayTest extends SdkTestBase {

    /** No wallet app fails the pay; the wallet app's RESULT_OK completes it. */
    @Test
    public void payFailsWithoutTheWalletAppAndCompletesThroughIt() throws Exception {
        startMain();
        String options = "{\"product\":\"gems_100\"}";
        js("sdk", "pay", options);
        // No activity is started here; the failure is sent straight to the page.
        assertEquals("1001", pageCall("isMicroAppPay").getString("code"));

        PackageInfo wallet = new PackageInfo();
        wallet.packageName = PortalServer.WALLET_PACKAGE;
        wallet.applicationInfo = new ApplicationInfo();
        wallet.applicationInfo.packageName = PortalServer.WALLET_PACKAGE;
        // The installed package name is the one the portal's wallet config gives, so the SDK finds
        // it through PackageManager.
        shadowOf(activity.getPackageManager()).installPackage(wallet);
        js("sdk", "pay", options);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PortalServer.WALLET_PACKAGE, request.getPackage());
        // The options string is handed to the wallet unchanged, as the "pay" extra.
        assertEquals(options, request.getStringExtra("pay"));
        // An empty result intent is enough; only RESULT_OK counts.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        JSONObject paid = pageCall("isMicroAppPay");
        assertEquals("0", paid.getString("code"));
        assertEquals("gems_100", paid.getJSONObject("data").getJSONObject("options").getString("product"));
    }

    /** The portal's wallet config fills the bean; a nonzero or missing ret keeps the one before. */
    @Test
    public void walletConfigIsParsedAndAFailedAnswerKeepsIt() throws Exception {
        startMain();
        GoogleBean bean = JsonUtil.getIntance().getGoogleBean();
        // startMain already loaded the portal's wallet config into the bean.
        assertEquals(PortalServer.WALLET_PACKAGE, bean.getWallet_package_name());
        JsonUtil.getIntance().getJsonBean("{\"ret\":\"-1\",\"msg\":\"unknown package\"}");
        // ret arrives as the string "-1" and still sets code to -1. The same bean instance stays
        // in place.
        assertEquals(-1, JsonUtil.code);
        assertSame(bean, JsonUtil.getIntance().getGoogleBean());
        // msg is itself JSON, escaped twice: once for the outer JSON and once for Java. Since ret
        // is "0", its fields replace the bean.
        JsonUtil.getIntance().getJsonBean("{\"ret\":\"0\",\"msg\":\"{\\\"switch\\\":\\\"on\\\",\\\"wallet_package_name\\\":\\\"w\\\"}\"}");
        assertEquals("w", JsonUtil.getIntance().getGoogleBean().getWallet_package_name());
        JsonUtil.getIntance().getJsonBean("{\"msg\":\"no ret\"}");
        // An answer that lacks ret entirely also leaves code at -1.
        assertEquals(-1, JsonUtil.code);
    }

    /** An APK under googleWallet/ is read and deleted; a name leaving the folder is refused. */
    @Test
    public void walletApkIsFoundReadAndDeletedOnlyInsideItsFolder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File apk = new File(root, "googleWallet/wallet.apk");
        apk.getParentFile().mkdirs();
        // The APK is the build's resources.ap_, which carries this module's manifest, so the
        // package name and version "1.0" come from there. The test needs target/resources.ap_ to
        // exist in the working directory.
        Files.copy(Paths.get("target/resources.ap_"), apk.toPath());
        File outside = new File(root, "outside.apk");
        // This file sits one level above googleWallet/, where the name "../outside" would point.
        outside.createNewFile();

        APKinfoUtil util = APKinfoUtil.getIntance();
        // Names are given without ".apk": "wallet" resolves to googleWallet/wallet.apk.
        util.init(RuntimeEnvironment.getApplication(), "wallet");
        assertTrue(util.exist("wallet"));
        assertEquals(PACKAGE, util.getPackageName());
        assertEquals("1.0", util.getVersionName());
        // Both exist() and delete() refuse the name that leaves the folder, so the outside file
        // survives.
        assertFalse(util.exist("../outside"));
        util.delete("../outside");
        assertTrue(outside.exists());
        util.delete("wallet");
        assertFalse(apk.exists());
    }
}
