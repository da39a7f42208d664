/*
 * Reads package details from an APK file kept in a "googleWallet" folder on external storage,
 * looks up installed apps, and can check for or delete that file. One lazily created instance
 * holds the context, PackageManager and resolved archive path, so init must run before the three
 * archive getters, each of which parses the archive again through getPackageArchiveInfo. apkFile
 * turns a page name into that path and rejects names whose canonical path leaves the folder; init,
 * exist and delete all go through it.
 */
package sdk.tfun.com.shwebview.wallet.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import sdk.tfun.com.shwebview.utils.LogUtils;

public class APKinfoUtil {
    private String apkPath;
    public Context context;
    /**
     * Shared instance, created on the first getIntance call and reused afterwards.
     */
    public static APKinfoUtil apKinfoUtil = null;
    public PackageManager pm;

    private APKinfoUtil() {
    }

    public static APKinfoUtil getIntance() {
        if (apKinfoUtil == null) {
            apKinfoUtil = new APKinfoUtil();
        }
        return apKinfoUtil;
    }

    /**
     * For "wallet" this gives <external storage>/googleWallet/wallet.apk; a name such as "../x"
     * resolves outside the folder and yields null, as does an IOException from canonicalizing.
     */
    private static File apkFile(String pageName) {
        File base = new File(Environment.getExternalStorageDirectory(), "googleWallet");
        File file = new File(base, pageName + ".apk");
        try {
            // The trailing separator keeps a sibling folder whose name merely starts with
            // "googleWallet" from passing the prefix test.
            String basePath = base.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * When the file is missing, the getters report an archive that cannot be read. The getters
     * below need init to run first, since pm is only set here.
     */
    public void init(Context context, String pageName) {
        this.context = context;
        pm = context.getPackageManager();
        File file = apkFile(pageName);
        if (file == null || !file.exists()) {
            LogUtils.logI("SD没有改路径", APKinfoUtil.class);
            // The path is kept even when the file is absent; it is null only when apkFile rejected
            // the name.
            apkPath = file == null ? null : file.getAbsolutePath();
        } else {
            apkPath = file.getAbsolutePath();
        }
    }

    /**
     * 返回APK对应的包名
     */
    public String getPackageName() {
        String pkgName = null;
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            pkgName = info.packageName;
        }
        return pkgName;
    }


    /**
     * 返回APK对应的版本名
     */
    public String getVersionName() {
        String verName = null;
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            verName = info.versionName;
        }
        return verName;
    }

    /**
     * 返回APK对应的版本号
     */
    public long getVersionCode() {
        // Stays 1 when the archive cannot be parsed.
        long verCode = 1L;
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            // The int versionCode is widened to long.
            verCode = info.versionCode;
        }
        return verCode;
    }

    public boolean isPkgInstalled(Context context, String pkgName) {
        // A null or empty name returns false without asking the PackageManager.
        if (pkgName == null || "".equals(pkgName))
            return false;
        try {
            return (context.getPackageManager().getApplicationInfo(pkgName, 0) != null);
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed is reported through this exception.
            return false;
        }
    }

    /**
     * 获取已安装apk的版本号
     */
    public int getAPPVersionCodeFromAPP(Context ctx, String PackageName) {
        // Returned unchanged as 0 when the package is not installed.
        int currentVersionCode = 0;
        PackageManager manager = ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(PackageName, 0);
            String appVersionName = info.versionName; // 版本名
            currentVersionCode = info.versionCode; // 版本号
            System.out.println(currentVersionCode + " " + appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersionCode;
    }


    //判断apk是否存在

    public boolean exist(String pageName) {
        File file = apkFile(pageName);
        if (file == null || !file.exists()) {
            LogUtils.logI("SD没有改路径", APKinfoUtil.class);
            return false;
        }
        return true;
    }
    //删除apk文件

    public void delete(String pageName) {
        File file = apkFile(pageName);
        if (file == null || !file.exists()) {
            LogUtils.logI("SD没有改路径", APKinfoUtil.class);
        } else {
            file.delete();
        }
    }
}
