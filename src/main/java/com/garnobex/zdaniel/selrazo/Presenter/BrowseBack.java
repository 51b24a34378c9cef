/*
 * Builds a bottom popup menu over the WebView with refresh, home, exit and help actions, and
 * handles their clicks. The constructor inflates the menu and wires it in InitWindow, storing
 * everything in static fields so that the static ShowWindow can open it. An instance must
 * therefore be created before ShowWindow is called, and the most recently created one owns the
 * shared view, popup and WebView.
 */
package com.garnobex.zdaniel.selrazo.Presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.selrazo.R;
import com.selrazo.View.MainActivity;

public class BrowseBack implements View.OnClickListener {

    /**
     * Static and overwritten by each new instance, so every caller shares one menu.
     */
    private static View view;
    private static Context context;
    private static WebView webView;
    private Button bt_re, bt_home, bt_exit, bt_help;
    private static PopupWindow popupWindow;
    private static AlertDialog.Builder builder;

    public BrowseBack(Context mcontext, WebView webView) {
        context = mcontext;
        BrowseBack.webView = webView;
        view = LayoutInflater.from(context).inflate(R.layout.popwindow_menu, null);
        InitWindow();
    }

    private void InitWindow() {
        builder = new AlertDialog.Builder(context);
        builder.setTitle("使用帮助");
        builder.setMessage(R.string.help);
        builder.setNegativeButton("确定", null);
        // Being focusable and outside-touchable lets a tap outside or the back key close the menu,
        // which triggers the dismiss listener.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        bt_exit = view.findViewById(R.id.bt_exit);
        bt_home = view.findViewById(R.id.bt_home);
        bt_re = view.findViewById(R.id.bt_re);
        bt_re.setOnClickListener(this);
        bt_home.setOnClickListener(this);
        bt_exit.setOnClickListener(this);
        bt_help = view.findViewById(R.id.bt_help);
        bt_help.setOnClickListener(this);
        popupWindow.setAnimationStyle(R.style.WindowAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((MainActivity) context).setWindowAlpha(1F);
            }
        });
    }

    /**
     * Throws if no instance has been constructed yet, because the popup would still be null. It
     * also requires context to be a MainActivity.
     */
    public static void ShowWindow() {
        ((MainActivity) context).setWindowAlpha(0.5F);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_re:
                Toast.makeText(context, "刷新清除所有缓存", Toast.LENGTH_SHORT).show();
                // Removes every cookie and flushes the change before the HTTP cache is cleared and
                // the page reloads, so the reload starts without cookies or cached content.
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
                webView.clearCache(true);
                webView.reload();
                popupWindow.dismiss();
                break;
            case R.id.bt_home:
                Toast.makeText(context, "返回主页", Toast.LENGTH_SHORT).show();
                webView.loadUrl("http://www.shop.example/");
                popupWindow.dismiss();
                break;
            case R.id.bt_exit:
                popupWindow.dismiss();
                // Ends the whole process immediately; the dismiss above runs first.
                System.exit(0);
                break;
            case R.id.bt_help:
                // Opens the help dialog on top of the menu without dismissing the menu.
                builder.show();
                break;

        }
    }
}
