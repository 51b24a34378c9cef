/*
 * Launches against the sample site under stubs and checks two things: the home page is the one
 * loaded, and the sample manifest opens a showing popup. That popup's text puts the version line,
 * a blank line, and then the description lines.
 */
package com.selrazo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrazo.View.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {
    @Test
    public void launchShowsTheShopAndOffersTheSampleUpdate() throws Exception {
        launch(SAMPLE_SITE);

        assertEquals(MainActivity.Home_Link, shadowOf(webView).getLastLoadedUrl());
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        TextView text = popup.getContentView().findViewById(R.id.textView);
        assertEquals("最新版本：1.1\n\n修复图片保存失败的问题\n新增长按菜单的帮助页", text.getText().toString());
    }
}
