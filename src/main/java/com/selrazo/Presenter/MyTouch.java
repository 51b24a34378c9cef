/*
 * Turns horizontal swipes on a view into WebView history navigation: ACTION_DOWN records the start
 * point and ACTION_UP compares it with the end point. A swipe of more than 350 pixels to the left
 * goes forward and one to the right goes back, with a toast when there is no such page; vertical
 * movement is ignored.
 */
package com.selrazo.Presenter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * 放在WebView外的滑动事件，左右滑动跳转上一页下一页
 */

public class MyTouch implements View.OnTouchListener {
    private WebView webView;
    private float xDown = 0;
    private float xUp = 0;
    private float yDown = 0;
    private float yUp = 0;
    private Context context;

    public MyTouch(final Context mContext, final WebView mWebView) {
        webView = mWebView;
        context = mContext;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                webView.findFocus();
                xDown = event.getX();
                yDown = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                // 当手指离开的时候
                xUp = event.getX();
                yUp = event.getY();
                // E.g. down at x=800 and up at x=300 gives 500 > 350, so it goes forward;
                // resetting the coordinates to 0 makes the check below fail for the same gesture.
                if (xDown > xUp && xDown - xUp > 350.0) {
                    xDown = 0;
                    xUp = 0;
                    yDown = 0;
                    yUp = 0;
                    if (webView.canGoForward()) {
                        webView.goForward();
                    } else {
                        Toast.makeText(context, "缓存没有下一页", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                if (xDown < xUp && xUp - xDown > 350.0) {

                    xDown = 0;
                    xUp = 0;
                    yDown = 0;
                    yUp = 0;
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        Toast.makeText(context, "缓存没有上一页", Toast.LENGTH_SHORT)
                                .show();
                    }

                }
                break;

        }
        // Returns false so the touch is not consumed and still reaches the view's own handling.
        return false;
    }
}
