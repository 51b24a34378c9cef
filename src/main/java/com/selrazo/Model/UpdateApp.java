/*
 * Checks a remote JSON descriptor for a newer app version in the background, then on the UI thread
 * shows a toast, loads a fallback page in the WebView or opens an update popup. doInBackground
 * fetches and parses the JSON into appBean and reduces the outcome to an integer code, and
 * onPostExecute switches on that code. The context must be a MainActivity, because the result
 * handler and the popup cast it to dim the window and to call setWebView.
 */
package com.selrazo.Model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selrazo.Bean.AppBean;
import com.selrazo.R;
import com.selrazo.Util.MyRandom;
import com.selrazo.View.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 检测更新异步类，弹窗更新，和WebView交互
 */
public class UpdateApp extends AsyncTask<String, Integer, Integer> {
    private Context context;
    private StringBuffer stringBuffer;
    private AppBean appBean;
    private PopupWindow popupWindow;

    private WebView webView;

    /**
     * Calls execute from the constructor, so creating an instance starts the check; AsyncTask
     * needs this on the UI thread and runs each instance once.
     */
    public UpdateApp(Context mContext, String update_Link, WebView mWebView) {
        context = mContext;
        webView = mWebView;
        execute(update_Link);
    }

    @Override
    protected Integer doInBackground(String... strings) {
        try {

            URL url = new URL(strings[0]);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // Allows 30 seconds to connect and 10 seconds per read; a timeout is an IOException
            // and yields code 3.
            httpURLConnection.setConnectTimeout(30 * 1000);
            httpURLConnection.setReadTimeout(10 * 1000);
            httpURLConnection.setRequestMethod("GET");
            // Any status other than 200 skips parsing and falls through to the final return of 4.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                // getJson joins the body's lines with no separators, so line breaks in the
                // response are dropped before Gson parses it.
                String result = getJson(httpURLConnection.getInputStream());
                httpURLConnection.disconnect();

                Gson gson = new Gson();

                //Json到类
                appBean = gson.fromJson(result, AppBean.class);
                // A descriptor without a name or a version cannot be compared, so it is handled
                // like a parse failure.
                if (appBean == null || appBean.getAppName() == null || appBean.getVersion() == null) {
                    return 4;
                }

                // Codes: 1 up to date, 5 different build of this app, 6 descriptor for another app
                // name, 4 incomplete. The match is plain string equality: with "1.2" installed, a
                // server value of "1.2" gives 1, while "1.3" or even "1.1" gives 5 when constraint
                // and link are present. If getVersion returns null, the equality fails and the
                // update path is taken.
                if (appBean.getAppName().equals("selrazo") && appBean.getVersion().equals(getVersion(context))) {

                    return 1;
                } else if (appBean.getAppName().equals("selrazo") && appBean.getConstraint() != null && appBean.getLink() != null && appBean.getVersion() != null) {

                    return 5;
                } else if (!appBean.getAppName().equals("selrazo") && appBean.getConstraint() != null && appBean.getLink() != null && appBean.getVersion() != null) {

                    // Code 6 has no case in onPostExecute, so it only reaches the trailing
                    // setWebView call.
                    return 6;
                } else {

                    return 4;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            // Covers connection, timeout and read failures, including the IOException rethrown by
            // getJson; onPostExecute shows it as a no-network toast.
            return 3;
        } catch (JsonParseException e) {
            e.printStackTrace();
            return 4;
        }
        return 4;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // Whatever the code, setWebView on the activity runs after the switch.
        switch (integer) {
            case 1:
                Toast.makeText(context, "检查更新完毕，已是最新版本", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(context, "MalformedURLException", Toast.LENGTH_SHORT).show();
                webView.stopLoading();
                webView.loadUrl("http://app.vendor.example/big/app.html");
                break;
            case 4:
                Toast.makeText(context, "请求失败，Json解析错误，请从网页下载新的版本", Toast.LENGTH_SHORT).show();
                // 请求未成功时没有实体类可记录
                if (appBean != null) {
                    Log.w("实体类", appBean.getAppName()
                            + "+" + appBean.getConstraint()
                            + "+" + appBean.getVersion()
                            + "+" + appBean.getLink()
                            + "+" + appBean.getDescription());
                }
                webView.stopLoading();
                webView.loadUrl("http://app.vendor.example/big/app.html");
                break;
            case 5:
                // Only code 5 opens the popup, and its condition guarantees the non-null
                // constraint and link that InitPopUP reads.
                ShowWindows();
                break;
            case 3:
                Toast.makeText(context, "未监测到网络，请联网后右滑刷新", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        ((MainActivity) context).setWebView();
    }

    /**
     * @param context 获取版本号
     * @return 当前应用的版本号
     */
    public static String getVersion(Context context) {
        // Stays null if the package lookup fails, and that null is returned to the caller.
        String version = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // 得到版本信息
            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    private String getJson(InputStream inputStream) throws IOException {
        // Closing the reader in finally also closes the connection's stream; a read error is
        // logged and rethrown so doInBackground maps it to code 3.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        stringBuffer = new StringBuffer();
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) {

                stringBuffer.append(line);

            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            bufferedReader.close();
        }

        return stringBuffer.toString();
    }

    /**
     * 弹窗内容
     */

    private void ShowWindows() {
        ((MainActivity) context).setWindowAlpha(0.5f);
        View view = LayoutInflater.from(context).inflate(R.layout.window_update, null);

        //获取手机屏幕宽度
        DisplayMetrics metric = new DisplayMetrics();
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);

        // The width is the screen width minus 100 pixels, e.g. 980 on a 1080-pixel-wide screen;
        // the height wraps the content.
        popupWindow = new PopupWindow(view, metric.widthPixels - 100, ViewGroup.LayoutParams.WRAP_CONTENT);

        //初始化控件
        InitPopUP(view);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Outside touches don't close the popup and it takes no focus, so its buttons are the way
        // to close it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(R.style.WindowAnimation);//设置动画

        // Restores the opacity dimmed to 0.5 at the start of ShowWindows; every button handler
        // calls dismiss, so each choice undoes the dimming.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((MainActivity) context).setWindowAlpha(1f);

            }
        });

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void InitPopUP(View view) {
        Button bt_y = view.findViewById(R.id.bt_y);
        Button bt_n = view.findViewById(R.id.bt_n);
        Button bt_c = view.findViewById(R.id.bt_constraint);
        TextView textView = view.findViewById(R.id.textView);
        // An empty description shows a fixed notice. Otherwise the version and description are
        // shown, with literal backslash-n sequences from the JSON turned into real line breaks.
        textView.setText(TextUtils.isEmpty(appBean.getDescription()) ? "当前更新无更新日志" : "最新版本：" + appBean.getVersion() + "\n\n" + appBean.getDescription().replace("\\n", "\n"));


        // Constraint "0" shows only the forced-update button, so the user cannot decline; "1"
        // offers yes and no; any other value keeps the layout's own visibility.
        if (appBean.getConstraint().equals("0")) {
            bt_y.setVisibility(View.GONE);
            bt_n.setVisibility(View.GONE);
            bt_c.setVisibility(View.VISIBLE);
        } else if (appBean.getConstraint().equals("1")) {
            bt_y.setVisibility(View.VISIBLE);
            bt_n.setVisibility(View.VISIBLE);
            bt_c.setVisibility(View.GONE);
        }

        bt_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(appBean.getLink());
                popupWindow.dismiss();
            }
        });

        bt_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the link with "?" and the string form of a new MyRandom object appended,
                // then closes the popup.
                webView.loadUrl(appBean.getLink() + "?" + new MyRandom());
                popupWindow.dismiss();
            }
        });

        bt_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }


}
