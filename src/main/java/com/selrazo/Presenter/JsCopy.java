/*
 * Exposes a JavaScript-callable method that puts text on the system clipboard; the constructor
 * must run first, because Copy uses the static clipboard manager it stores.
 */
package com.selrazo.Presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * 从JS自定义方法复制到剪贴板
 */
public class JsCopy {
    private static ClipboardManager cm;
    private static ClipData clipData;

    public JsCopy(Context context) {
        cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @JavascriptInterface
    public static void Copy(String link) {
        //把文本干进剪贴板(data)
        clipData = ClipData.newPlainText("物享网", link);
        //把数据放进ClipboardManager
        cm.setPrimaryClip(clipData);
    }
}
