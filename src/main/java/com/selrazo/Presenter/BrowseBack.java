/*
 * Builds a bottom popup menu over the WebView with exit, home, refresh and help buttons, and
 * routes their clicks through this listener. The constructor inflates the layout and prepares the
 * popup and a help dialog in static fields. The static ShowWindow therefore works only after an
 * instance exists, and it shows the most recently built one. Showing the menu dims the
 * MainActivity window to half opacity, and any dismissal restores it.
 */
package com.selrazo.Presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.selrazo.R;
import com.selrazo.View.MainActivity;

/**
 * 长按WebView返回自定义弹窗
 */
public class BrowseBack implements View.OnClickListener {
    /**
     * The static popup, view, WebView, context and dialog builder are overwritten by each new
     * instance.
     */
    private static PopupWindow popupWindow;

    private Button bt_exit, bt_home, bt_re, bt_help;
    private static View view;
    private static WebView webView;
    private static Context context;
    private static AlertDialog.Builder builder;
    private String mHome_Link;


    public BrowseBack(final Context mContext, final WebView mWebView, final String Home_Link) {
        context = mContext;
        webView = mWebView;
        mHome_Link = Home_Link;
        // Inflated before InitWindow, which builds the popup around this view and looks up the
        // buttons in it.
        view = LayoutInflater.from(context).inflate(R.layout.popwindow_menu, null);
        InitWindow();
    }

    private void InitWindow() {
        builder = new AlertDialog.Builder(context);
        builder.setTitle("使用帮助");
        builder.setMessage(R.string.help);
        builder.setNegativeButton("确定", null);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点
        // Focusable and outside-touchable, so a tap outside or the back key closes the menu and
        // fires the dismiss listener.
        popupWindow.setOutsideTouchable(true);//点击外部可关闭
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸

        bt_exit = view.findViewById(R.id.bt_exit);
        bt_home = view.findViewById(R.id.bt_home);
        bt_re = view.findViewById(R.id.bt_re);
        bt_re.setOnClickListener(this);
        bt_home.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
        bt_help = view.findViewById(R.id.bt_help);
        bt_help.setOnClickListener(this);

        popupWindow.setAnimationStyle(R.style.WindowAnimation);//设置动画

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((MainActivity) context).setWindowAlpha(1f);
            }
        });
    }

    public static void ShowWindow() {
        ((MainActivity) context).setWindowAlpha(0.5f);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_exit:
                popupWindow.dismiss();
                // Dismisses the menu, then terminates the whole process with status 0.
                System.exit(0);
                break;

            case R.id.bt_home:
                Toast.makeText(context, "返回主页", Toast.LENGTH_SHORT).show();
                webView.loadUrl(mHome_Link);
                popupWindow.dismiss();
                break;
            case R.id.bt_re:
                Toast.makeText(context, "刷新清除所有缓存", Toast.LENGTH_SHORT).show();
                // Removes every session and persistent cookie, flushes the change through
                // CookieSyncManager, clears the WebView cache including disk files, then reloads
                // the current page.
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie(); // Removes all of the session cookies and all of the persistent cookies

                CookieSyncManager.getInstance().sync(); // Forces the delayed operations pending to be processed immediately
                webView.clearCache(true);
                webView.reload();
                popupWindow.dismiss();
                break;
            case R.id.bt_help:

                // Help leaves the menu open and shows the usage dialog over it; the dialog's only
                // button just closes the dialog.
                builder.show();
                break;

        }
    }
}
