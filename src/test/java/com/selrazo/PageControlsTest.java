/*
 * Checks the controls the page gains after the update check. These are swipes through history, the
 * long-press menu's home, reset and help buttons, image saving from http and data URIs, and the
 * JsCopy clipboard bridge. Each test serves a manifest for the same app at version 1.0, which
 * UpdateAppTest shows yields only the up-to-date toast. As a result, the only popups seen are the
 * ones these tests open. A successful save is read back through its toast, whose text after the
 * prefix is the saved file's path.
 */
package com.selrazo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.selrazo.View.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

/** Jobs 3 to 6: the controls that setWebView() gives the page once the update check has answered. */
@RunWith(RobolectricTestRunner.class)
public class PageControlsTest extends AppTest {
    /**
     * These are the bytes served as img/a.jpg. The save test compares the saved file with them
     * byte for byte.
     */
    private static final byte[] IMAGE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
    /**
     * Prefix of the success toast. savedFile() strips it to get the file path.
     */
    private static final String SAVED = "图片已保存至：";

    @Before
    public void start() throws Exception {
        Path root = site("{\"appName\":\"selrazo\",\"version\":\"1.0\",\"constraint\":\"1\"}");
        Files.createDirectories(root.resolve("img"));
        Files.write(root.resolve("img/a.jpg"), IMAGE);
        launch(root);
    }

    /**
     * Sends only a down and an up at y 200, with no moves between. In the tests a 300-pixel
     * rightward swipe does nothing while 400 pixels triggers back, so the threshold lies between
     * those two.
     */
    private void swipe(float fromX, float toX) {
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    private void longPress(int type, String extra) {
        shadowOf(webView).setHitTestResult(
                ShadowWebView.createHitTestResult(type, extra));
        // Robolectric's WebView provider doesn't hand a long click on to the listener, as a device's does
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        // Drains the main looper so a popup or dialog opened by the listener exists before the
        // test asserts on it.
        idle();
    }

    @Test
    public void swipesGoBackAndForward() {
        int toasts = ShadowToast.shownToastCount();
        swipe(100, 400);
        // A 300-pixel swipe shows no toast, so the toast count is compared rather than the latest
        // text, which may be left over from launch.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // With empty history, a 400-pixel swipe to the right tries to go back and toasts that
        // there is no previous page. Right to left does the same for forward.
        swipe(100, 500);
        assertEquals("缓存没有上一页", ShadowToast.getTextOfLatestToast());
        swipe(500, 100);
        assertEquals("缓存没有下一页", ShadowToast.getTextOfLatestToast());

        // Two history entries leave the item page current, so back lands on Home_Link and forward
        // returns to the item.
        shadowOf(webView).pushEntryToHistory(MainActivity.Home_Link);
        shadowOf(webView).pushEntryToHistory("http://www.shop.example/item");
        swipe(100, 500);
        assertEquals(MainActivity.Home_Link, webView.getUrl());
        swipe(500, 100);
        assertEquals("http://www.shop.example/item", webView.getUrl());
    }

    @Test
    public void longPressMenuButtons() {
        // UNKNOWN_TYPE is not an image hit, so the menu opens and the window dims to half.
        longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        assertEquals(0.5f, alpha(), 0);

        // Loading another page first makes the home button's load of Home_Link observable.
        webView.loadUrl("http://www.shop.example/item");
        menu.getContentView().findViewById(R.id.bt_home).performClick();
        assertEquals(MainActivity.Home_Link, shadowOf(webView).getLastLoadedUrl());
        assertFalse(menu.isShowing());
        assertEquals(1f, alpha(), 0);

        // The reset button is judged by its effects: the Home_Link cookie is gone, the cache is
        // cleared, and exactly one reload happens.
        CookieManager.getInstance().setCookie(MainActivity.Home_Link, "cart=1");
        // Each button dismisses the menu, so a fresh long press is needed before pressing the next
        // one.
        longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
        menu.getContentView().findViewById(R.id.bt_re).performClick();
        assertNull(CookieManager.getInstance().getCookie(MainActivity.Home_Link));
        assertTrue(shadowOf(webView).wasClearCacheCalled());
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        longPress(WebView.HitTestResult.UNKNOWN_TYPE, null);
        menu.getContentView().findViewById(R.id.bt_help).performClick();
        ShadowAlertDialog help = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("使用帮助", help.getTitle().toString());
        assertEquals(activity.getString(R.string.help), help.getMessage().toString());
    }

    private void saveImage(int type, String uri) {
        longPress(type, uri);
        // An image hit first asks in a dialog. In this app the negative button is the one that
        // saves, so it is pressed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否保存图片", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Drains the looper so the save result's toast is shown before it is read.
        idle();
    }

    private File savedFile() {
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith(SAVED));
        File file = new File(toast.substring(SAVED.length()));
        // Saved files land in a folder named Pictures and are handed to the media scanner, whose
        // calls the shadow records.
        assertEquals("Pictures", file.getParentFile().getName());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        return file;
    }

    @Test
    public void longPressOnImageSavesIt() throws Exception {
        // The http case goes through the proxy to FileServer, so the saved file must equal IMAGE
        // exactly.
        saveImage(WebView.HitTestResult.IMAGE_TYPE, "http://www.shop.example/img/a.jpg");
        assertArrayEquals(IMAGE, Files.readAllBytes(savedFile().toPath()));

        // A data URI needs no network. A 4 by 4 PNG is Base64-encoded with NO_WRAP so that the URI
        // stays a single line.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        saveImage(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE,
                "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        // Compressed PNG bytes are not fixed here, so only a non-empty file is required.
        assertTrue(savedFile().length() > 0);

        // FileServer answers a missing file with 404, which must end in the failure toast rather
        // than a saved file.
        saveImage(WebView.HitTestResult.IMAGE_TYPE, "http://www.shop.example/img/missing.jpg");
        assertEquals("保存失败！原因可能是网络未连接或权限未授予", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageScriptCopiesALink() throws Exception {
        // The bridge's class is not named here, so Copy is found by reflection among its public
        // methods carrying @JavascriptInterface, the ones page scripts can call.
        Object bridge = shadowOf(webView).getJavascriptInterface("JsCopy");
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals("Copy") && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.invoke(bridge, "http://www.shop.example/item/7");
            }
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.shop.example/item/7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
