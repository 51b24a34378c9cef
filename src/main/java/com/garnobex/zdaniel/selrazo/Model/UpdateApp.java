/*
 * Checks a server for a newer app build in the background and reacts on the UI thread. The
 * constructor starts the task at once. doInBackground fetches JSON with a GET, parses it into
 * appBean and reduces the outcome to a status code from 1 to 6. onPostExecute turns that code into
 * a toast, a fallback page in the WebView, or the update popup. ShowWindows and InitPopUP build
 * the popup from appBean's fields, so they rely on doInBackground having filled it and on context
 * being a MainActivity.
 */
package com.garnobex.zdaniel.selrazo.Model;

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
 * The type arguments are the request URL in, no progress updates, and the status code out.
 */
public class UpdateApp extends AsyncTask<String, Integer, Integer> {
    private Context context;
    private WebView webView;
    /**
     * Written on the worker thread in doInBackground and read later on the UI thread by
     * onPostExecute and the popup buttons; it stays null if the request or parsing failed first.
     */
    private AppBean appBean;
    private PopupWindow popupWindow;
    private StringBuffer stringBuffer;

    public UpdateApp(Context context, String path, WebView webView) {
        this.context = context;
        this.webView = webView;
        // Constructing the object starts the check, so it has to be built on the UI thread, and
        // the same instance cannot be executed again.
        this.execute(path);
    }

    @Override
    protected Integer doInBackground(String... strings) {
        HttpURLConnection connection;
        try {
            URL url = new URL(strings[0]);
            connection = (HttpURLConnection) url.openConnection();
            // A connect or read timeout surfaces as an IOException and so becomes code 3.
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            // Any status other than 200 skips this block and ends at the final return 4.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String json = getJson(connection.getInputStream());
                connection.disconnect();
                Gson gson = new Gson();
                // A body that parses to nothing, such as an empty response, leaves appBean null
                // and is caught by the next check.
                appBean = gson.fromJson(json, AppBean.class);
                if (appBean == null || appBean.getAppName() == null || appBean.getVersion() == null)
                    return 4; // 解析错误
                // Versions are compared as exact strings, so "1.2" and "1.2.0" differ; a null from
                // getVersion never matches.
                if (appBean.getAppName().equals("selrazo") && appBean.getVersion().equals(getVersion(context)))
                    return 1;//已经是最新版本
                else if (!appBean.getAppName().equals("selrazo") || appBean.getConstraint() == null || appBean.getLink() == null || appBean.getVersion() == null) {
                    // Returns 4 when the name matches but constraint or link is null, or when any
                    // of those fields is null. Returns 6 only when the name differs and every
                    // field is present.
                    if (appBean.getAppName().equals("selrazo") || appBean.getConstraint() == null || appBean.getLink() == null || appBean.getVersion() == null)
                        return 4; // 解析错误
                    else
                        return 6; // 应用名不符，不做处理
                } else
                    return 5;//弹出窗口，询问更新
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return 2;
        } catch (IOException e) {
            e.printStackTrace();
            return 3;
        } catch (JsonParseException e) {
            e.printStackTrace();
            return 4;
        }
        // Reached for non-200 responses.
        return 4;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        switch (integer) {
            case 1:
                Toast.makeText(context, "检查更新完毕，已是最新版本", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(context, "MalformedURLException", Toast.LENGTH_SHORT).show();
                webView.stopLoading();
                // Codes 2 and 4 both stop the current load and send the WebView to the same fixed
                // download page.
                webView.loadUrl("http://updates.example/big/app.html");
                break;
            case 3:
                Toast.makeText(context, "未监测到网络，请联网后右滑刷新", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(context, "请求失败，Json解析错误，请从网页下载新的版本", Toast.LENGTH_SHORT).show();
                // appBean is still null when parsing never produced an object, so the fields are
                // logged only when there is something to print.
                if (appBean != null)
                    Log.w("实体类", appBean.getAppName() + "+" + appBean.getConstraint() + "+" + appBean.getVersion() + "+" + appBean.getLink() + "+" + appBean.getDescription());
                webView.stopLoading();
                webView.loadUrl("http://updates.example/big/app.html");
                break;
            case 5:
                ShowWindows();
                break;
            case 6:
                break;
        }
    }

    /**
     * Returns the installed versionName, or null when the package lookup throws
     * NameNotFoundException.
     */
    public static String getVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        String name = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            name = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    private String getJson(InputStream inputStream) throws IOException {
        // Lines are appended without separators, so real line breaks in the body are dropped;
        // InitPopUP later turns literal "\n" sequences back into breaks.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        stringBuffer = new StringBuffer();
        String line;
        try {
            while ((line = reader.readLine()) != null)
                stringBuffer.append(line);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the reader in finally also closes the connection's stream, whether or not
            // reading failed. The rethrown exception still reaches doInBackground as code 3.
            reader.close();
        }
        return stringBuffer.toString();
    }

    private void ShowWindows() {
        ((MainActivity) context).setWindowAlpha(0.5F);
        View view = LayoutInflater.from(context).inflate(R.layout.window_update, null);
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕宽、高
        ((MainActivity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width leaves 100 pixels of margin in total, for example 980 on a 1080-pixel-wide
        // screen.
        popupWindow = new PopupWindow(view, dm.widthPixels - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        InitPopUP(view);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Outside touches do not close the popup, so the buttons wired in InitPopUP, which all
        // call dismiss, are how the user leaves it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(R.style.WindowAnimation);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((MainActivity) context).setWindowAlpha(1);
            }
        });
        popupWindow.showAtLocation(webView, Gravity.CENTER, 0, 0);
    }

    private void InitPopUP(View view) {
        Button bt_y = view.findViewById(R.id.bt_y);
        Button bt_n = view.findViewById(R.id.bt_n);
        Button bt_c = view.findViewById(R.id.bt_constraint);
        TextView textView = view.findViewById(R.id.textView);
        // Without a description, only a fixed notice is shown and the version is omitted.
        textView.setText(TextUtils.isEmpty(appBean.getDescription()) ? "当前更新无更新日志" : "最新版本：" + appBean.getVersion() + "\n\n" + appBean.getDescription().replace("\\n", "\n"));
        // Constraint "0" shows only the forced-update button and "1" shows yes and no. Any other
        // value leaves the visibilities as the layout defines them.
        if (appBean.getConstraint().equals("0")) { //强制更新
            bt_y.setVisibility(View.GONE);
            bt_n.setVisibility(View.GONE);
            bt_c.setVisibility(View.VISIBLE);
        } else if (appBean.getConstraint().equals("1")) { //普通更新
            bt_y.setVisibility(View.VISIBLE);
            bt_n.setVisibility(View.VISIBLE);
            bt_c.setVisibility(View.GONE);
        }
        bt_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.loadUrl(appBean.getLink());
                popupWindow.dismiss();
            }
        });
        bt_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The query part is the string form of a new MyRandom instance, appended after
                // "?".
                webView.loadUrl(appBean.getLink() + "?" + new MyRandom());
                popupWindow.dismiss();
            }
        });
        bt_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

    }

}
