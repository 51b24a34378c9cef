/*
 * Runs the update check against each kind of answer the server can give, launching the app each
 * time against a fresh site folder. A manifest for the same app at version 1.0 gives the
 * up-to-date toast. Version 2.0 opens a popup: constraint "1" gives yes and no buttons, while "0"
 * gives only the forced button. A manifest naming another app is ignored. Bad or incomplete JSON
 * and an unusable URL fall back to the download page, and no server gives the no-network toast.
 * Every outcome must still attach the page controls.
 */
package com.selrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrazo.Model.UpdateApp;
import com.selrazo.View.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 2: every answer of the update server, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest extends AppTest {
    /**
     * The link in every generated manifest. Yes loads it unchanged, while the forced button loads
     * it with a query appended.
     */
    private static final String APK = "http://app.vendor.example/big/selrazo.apk";
    /**
     * The page loaded when the check fails.
     */
    private static final String DOWNLOAD_PAGE = "http://app.vendor.example/big/app.html";

    /**
     * Builds the JSON by plain concatenation, so the arguments must not contain quotes or
     * backslashes.
     */
    private static String manifest(String appName, String version, String constraint, String description) {
        return "{\"appName\":\"" + appName + "\",\"version\":\"" + version + "\",\"constraint\":\"" + constraint
                + "\",\"link\":\"" + APK + "\",\"description\":\"" + description + "\"}";
    }

    /**
     * The touch and long-click listeners exist only after setWebView(). Finding them shows that
     * the check handed control back whatever its outcome.
     */
    private void assertControlsGiven() {
        assertNotNull(shadowOf(webView).getOnTouchListener());
        assertNotNull(shadowOf(webView).getOnLongClickListener());
    }

    private View button(PopupWindow popup, int id) {
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void sameVersionSaysUpToDate() throws Exception {
        launch(site(manifest("selrazo", "1.0", "1", "")));

        assertEquals("检查更新完毕，已是最新版本", ShadowToast.getTextOfLatestToast());
        // latestPopup() being null means no popup was ever created, not merely one that was
        // hidden.
        assertNull(latestPopup());
        assertControlsGiven();
    }

    @Test
    public void optionalUpdateDimsAndOffersYesAndNo() throws Exception {
        launch(site(manifest("selrazo", "2.0", "1", "")));
        PopupWindow popup = latestPopup();

        // An empty description is replaced by the no-changelog text.
        assertEquals("当前更新无更新日志", ((TextView) button(popup, R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, button(popup, R.id.bt_y).getVisibility());
        assertEquals(View.VISIBLE, button(popup, R.id.bt_n).getVisibility());
        assertEquals(View.GONE, button(popup, R.id.bt_constraint).getVisibility());
        assertEquals(0.5f, alpha(), 0);
        assertControlsGiven();

        // No dismisses the popup, restores full alpha and leaves the home page as the last load.
        button(popup, R.id.bt_n).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, alpha(), 0);
        assertEquals(MainActivity.Home_Link, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void yesLoadsTheLink() throws Exception {
        launch(site(manifest("selrazo", "2.0", "1", "x")));
        PopupWindow popup = latestPopup();

        button(popup, R.id.bt_y).performClick();
        assertEquals(APK, shadowOf(webView).getLastLoadedUrl());
        assertFalse(popup.isShowing());
    }

    @Test
    public void forcedUpdateOffersOnlyItsButton() throws Exception {
        launch(site(manifest("selrazo", "2.0", "0", "x")));
        PopupWindow popup = latestPopup();

        assertEquals(View.GONE, button(popup, R.id.bt_y).getVisibility());
        assertEquals(View.GONE, button(popup, R.id.bt_n).getVisibility());
        assertEquals(View.VISIBLE, button(popup, R.id.bt_constraint).getVisibility());
        button(popup, R.id.bt_constraint).performClick();
        // Only the link and the '?' after it are checked; whatever follows is not.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(APK + "?"));
        assertFalse(popup.isShowing());
        assertEquals(1f, alpha(), 0);
    }

    @Test
    public void anotherAppsManifestShowsNothing() throws Exception {
        launch(site(manifest("other", "2.0", "1", "x")));

        // A manifest for another app ends the check silently, with no toast, no popup and the home
        // page still loaded.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(latestPopup());
        assertEquals(MainActivity.Home_Link, shadowOf(webView).getLastLoadedUrl());
        assertControlsGiven();
    }

    @Test
    public void failuresToastAndFallBackToTheDownloadPage() throws Exception {
        // This manifest lacks link and description. At version 1.0 it gives the up-to-date toast
        // in PageControlsTest, but at 2.0 it counts as a parse failure.
        launch(site("{\"appName\":\"selrazo\",\"version\":\"2.0\",\"constraint\":\"1\"}"));
        assertEquals("请求失败，Json解析错误，请从网页下载新的版本", ShadowToast.getTextOfLatestToast());
        assertEquals(DOWNLOAD_PAGE, shadowOf(webView).getLastLoadedUrl());
        assertControlsGiven();

        // an empty reply, one that isn't JSON, and one without the name or the version
        for (String body : new String[]{"", "not json", "{\"version\":\"2.0\"}", "{\"appName\":\"selrazo\"}"}) {
            // Rewrites big/app.json in the folder the running server already serves, so no
            // relaunch is needed; the check is started again by hand.
            site(body);
            // Reloading home first means the assertion sees a fresh load of the download page, not
            // the one left by the previous round.
            webView.loadUrl(MainActivity.Home_Link);
            new UpdateApp(activity, MainActivity.Update_Link, webView);
            idle();
            assertEquals(body, DOWNLOAD_PAGE, shadowOf(webView).getLastLoadedUrl());
        }

        // A string with no URL scheme fails before any request is made, and the toast shows the
        // exception's simple class name.
        new UpdateApp(activity, "no such scheme", webView);
        idle();
        assertEquals("MalformedURLException", ShadowToast.getTextOfLatestToast());
        assertEquals(DOWNLOAD_PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void noServerSaysNoNetwork() throws Exception {
        // Passing null makes launch() point the proxy at a closed port, so the connection is
        // refused.
        launch(null);

        assertEquals("未监测到网络，请联网后右滑刷新", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.Home_Link, shadowOf(webView).getLastLoadedUrl());
        assertControlsGiven();
    }
}
