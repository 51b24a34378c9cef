/*
 * Asks the user through a dialog whether to save the image at the given uri. The dialog appears as
 * soon as the object is constructed. Only the "是" choice starts SaveImage with that uri.
 */
package com.garnobex.zdaniel.selrazo.Presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selrazo.Util.SaveImage;

public class ImageSaveUp {
    private AlertDialog.Builder builder;
    private Context context;
    private String uri;

    public ImageSaveUp(Context context, String uri) {
        this.context = context;
        this.uri = uri;
        UpWindow();
    }

    private void UpWindow() {
        builder = new AlertDialog.Builder(context);
        builder
                .setTitle("图片提示")
                .setMessage("是否保存图片")
                .setNegativeButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new SaveImage(context).execute(uri);
                    }
                })
                .setPositiveButton("否", null);
        builder.show();
    }
}
