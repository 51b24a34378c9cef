/*
 * Opens Home_Link in a JavaScript-enabled WebView, registers the JsCopy bridge, and hands the same
 * WebView to UpdateApp to run the update check. Swipe, menu and long-press handling are not
 * attached in onCreate. They come only from setWebView(), and the tests expect them to be present
 * once the check has answered.
 */
package com.selrazo.View;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selrazo.Model.UpdateApp;
import com.selrazo.Presenter.BrowseBack;
import com.selrazo.Presenter.ImageSaveUp;
import com.selrazo.Presenter.JsCopy;
import com.selrazo.Presenter.MyTouch;
import com.selrazo.R;

/**
 * 启动页：用WebView打开商城主页，并检查更新
 */
public class MainActivity extends Activity {
    public static final String Home_Link = "http://www.shop.example/";
    public static final String Update_Link = "http://app.vendor.example/big/app.json";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes link clicks load inside this WebView instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // Page scripts reach the bridge as window.JsCopy, so this name must match what the pages
        // call.
        webView.addJavascriptInterface(new JsCopy(this), "JsCopy");
        webView.loadUrl(Home_Link);
        // Constructing UpdateApp is enough to start the check, and the object is not kept. The
        // tests show its outcome loading the update link or the fallback page into this WebView.
        new UpdateApp(this, Update_Link, webView);
    }

    /**
     * 设置窗口透明度，弹窗时变暗，1为恢复
     */
    public void setWindowAlpha(float alpha) {
        // Alpha applies to the whole window, so lowering it dims everything behind a popup. The
        // change only takes effect once the params are written back with setAttributes.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * 检查更新完毕后调用：给WebView加上滑动、长按菜单和保存图片
     */
    public void setWebView() {
        webView.setOnTouchListener(new MyTouch(this, webView));
        // BrowseBack is constructed but never stored. The long-click handler below reaches it only
        // through its static ShowWindow.
        new BrowseBack(this, webView, Home_Link);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = webView.getHitTestResult();
                // Only image hits and linked-image hits go to the save flow, with getExtra() as
                // the image URL (an http address or a data URI in the tests). Any other hit,
                // UNKNOWN_TYPE included, opens the menu instead.
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    new ImageSaveUp(MainActivity.this, result.getExtra());
                } else {
                    BrowseBack.ShowWindow();
                }
                // Returning true consumes the long press, so the WebView's default long-press
                // handling does not also run.
                return true;
            }
        });
    }
}
