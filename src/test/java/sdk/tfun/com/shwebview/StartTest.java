/*
 * Tests of how MainActivity starts: the game address the WebView loads, the HTTP timeouts, loading
 * again after recreation, init failures shown as a toast with no game loaded, and the permission
 * request.
 */
package sdk.tfun.com.shwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import and.pojour.com.shhttp.SHHttpUtils;

import android.Manifest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends SdkTestBase {

    /** The README's start command: prints the game address that the WebView loaded. */
    @Test
    public void start() throws Exception {
        startMain();
        System.out.println("Game address loaded by MainActivity: " + lastUrl());
        assertEquals(portal.getAddress() + "/game.html", lastUrl());
        // The OkHttp client that the SDK sets uses 10 s connect and read timeouts.
        assertEquals(10000, SHHttpUtils.getOkHttpClient().connectTimeoutMillis());
        assertEquals(10000, SHHttpUtils.getOkHttpClient().readTimeoutMillis());
    }

    /** After a configuration change the new screen loads the game. */
    @Test
    public void recreatedActivityLoadsTheGame() throws Exception {
        startMain();
        // recreate() replaces the activity, so the field has to be read from the controller again.
        controller.recreate();
        activity = controller.get();
        settle();
        assertEquals(portal.getAddress() + "/game.html", lastUrl());
    }

    @Test
    public void initFailuresShowTheErrorAndLoadNoGame() throws Exception {
        portal.down.add("/api/mini_games.php");
        startMain();
        assertNull(lastUrl());
        // The failing path answers with a body that is not JSON, and the toast shows that
        // failure's text.
        assertEquals("not JSON: Service Unavailable", ShadowToast.getTextOfLatestToast());

        // The first activity is destroyed before the second start, so two activities never
        // coexist.
        controller.pause().stop().destroy();
        portal.down.clear();
        // Without the package, the portal answers "unknown package". The finally block restores it
        // even if startMain throws, because the server is shared by later tests.
        portal.packages.remove(PACKAGE);
        try {
            startMain();
        } finally {
            portal.packages.add(PACKAGE);
        }
        assertNull(lastUrl());
        assertEquals("unknown package " + PACKAGE, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestsPermissionsThatAreNotGranted() throws Exception {
        startMain();
        ShadowActivity.PermissionsRequest request = null;
        // The request may arrive after startMain returns, so this polls for about 2 s.
        for (int i = 0; i < 100 && request == null; i++) {
            Thread.sleep(20);
            request = shadowOf(activity).getLastRequestedPermission();
        }
        // containsAll lets the SDK ask for other permissions too. A request that never came fails
        // here with a NullPointerException.
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
    }
}
