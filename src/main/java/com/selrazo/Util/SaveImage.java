/*
 * Saves an image to the Pictures folder of external storage on a background thread and reports the
 * outcome in a long toast. doInBackground takes one string: a data URI is base64-decoded and
 * re-encoded as JPEG, and anything else is downloaded as is. The file path is kept in a field so
 * that onPostExecute can hand it to the media scanner.
 */
package com.selrazo.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class SaveImage extends AsyncTask<String, Void, String> {
    private StringBuilder stringBuilder;
    private File file;

    private Context context;

    public SaveImage(Context mContext) {
        context = mContext;
    }

    @Override
    protected String doInBackground(String... params) {
        //获取存储卡的路径
        String sdcard = Environment.getExternalStorageDirectory().toString();
        file = new File(sdcard + "/Pictures");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Names the file by the current epoch milliseconds with a .jpg extension, whatever the
        // downloaded format.
        file = new File(sdcard + "/Pictures/" + new Date().getTime() + ".jpg");
        try {

            if (!params[0].startsWith("data")) {

                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20000);
                InputStream inputStream = null;
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                }
                // Copies the response body raw in 4 KB chunks, with no decoding or re-encoding.
                byte[] buffer = new byte[4096];
                int len;
                FileOutputStream outStream = new FileOutputStream(file);
                while ((len = inputStream.read(buffer)) != -1) { // 写数据到本地
                    outStream.write(buffer, 0, len);
                }
                outStream.close();
                inputStream.close();
                conn.disconnect();
            } else {
                // Takes the text after the comma, the payload of a URI such as
                // data:image/png;base64,..., and decodes it to bytes.
                byte[] bitmapArray = Base64.decode(params[0]
                        .split(",")[1], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

                FileOutputStream outStream = new FileOutputStream(file);
                // Re-encodes at JPEG quality 100, so a PNG data URI is stored as a JPEG and loses
                // transparency.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();

            }
            return "图片已保存至：" + file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure removes the partly written file and returns a message for the toast.
            file.delete();
            return "保存失败！原因可能是网络未连接或权限未授予";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        //扫描本地文件
        MediaScannerConnection.scanFile(context,
                new String[]{file.getAbsolutePath()}, null, null);
        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
    }

}
