/*
 * Turns horizontal swipes on the WebView into history navigation. A right-to-left swipe goes
 * forward and a left-to-right swipe goes back. A toast appears when there is no page in that
 * direction.
 */
package com.garnobex.zdaniel.selrazo.Presenter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

public class MyTouch implements View.OnTouchListener {
    private float xDown = 0, xUp = 0, yDown = 0, yUp = 0;
    private WebView webView;
    private Context context;

    public MyTouch(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                webView.findFocus();
                xDown = motionEvent.getX();
                yDown = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                xUp = motionEvent.getX();
                yUp = motionEvent.getY();
                // For example, down at x=800 and up at x=300 gives a 500-pixel swipe and goes
                // forward. Moves of 350 pixels or less are ignored.
                if (xDown > xUp && (xDown - xUp) > 350) {
                    // Zeroing both points here makes the backward check below fail, so one gesture
                    // navigates at most once.
                    xDown = 0;
                    xUp = 0;
                    yDown = 0;
                    yUp = 0;
                    if (webView.canGoForward())
                        webView.goForward();
                    else
                        Toast.makeText(context, "缓存没有下一页", Toast.LENGTH_SHORT).show();
                }
                if (xDown < xUp && (xUp - xDown) > 350) {
                    xDown = 0;
                    xUp = 0;
                    yDown = 0;
                    yUp = 0;
                    if (webView.canGoBack())
                        webView.goBack();
                    else
                        Toast.makeText(context, "缓存没有上一页", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the WebView still scrolls and handles
        // taps.
        return false;
    }
}
