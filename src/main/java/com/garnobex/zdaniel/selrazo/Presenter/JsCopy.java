/*
 * Copies text to the system clipboard. The constructor caches the ClipboardManager in a static
 * field, so an instance must exist before the static Copy is called.
 */
package com.garnobex.zdaniel.selrazo.Presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class JsCopy {
    private static ClipboardManager cm;
    private static ClipData clipData;

    public JsCopy(Context context) {
        cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void Copy(String url) {
        // 创建一个 clipdata 对象 - 支持复制 ， 粘贴的 数据对象
        clipData = ClipData.newPlainText("示例商城", url);
        cm.setPrimaryClip(clipData);
    }

}
