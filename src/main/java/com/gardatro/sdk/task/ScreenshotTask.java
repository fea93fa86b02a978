/*
 * Captures a dialog's window as a PNG in the background. On completion it removes the dialog
 * through LoginManager, optionally finishes the login flow, and shows a toast when the image went
 * to the shared screenshots folder. The constructor grabs the decor view, doInBackground draws it
 * into a bitmap and writes the file, and onPostExecute hands the Boolean to finishSave.
 */
package com.gardatro.sdk.task;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.gardatro.sdk.api.LoginManager;
import com.gardatro.sdk.widget.ToastUtils;
import com.gardatro.sdk.widget.dialog.BaseDialog;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private BaseDialog dialog;
    private View decorView;
    /**
     * When true, finishSave also calls LoginManager.onLoginSuccess after removing the dialog; the
     * two-argument constructor sets it to true.
     */
    private boolean clearAfterSave;

    public ScreenshotTask(Context context, BaseDialog dialog) {
        this(context, dialog, true);
    }

    public ScreenshotTask(Context context, BaseDialog dialog, boolean clearAfterSave) {
        this.context = context;
        this.dialog = dialog;
        this.clearAfterSave = clearAfterSave;
        // The dialog must already have a window here, since getWindow() is dereferenced at
        // construction.
        this.decorView = dialog.getWindow().getDecorView();
    }

    protected Boolean doInBackground(Void... params) {
        try {
            // Size comes from the laid-out view; a view with zero width or height makes
            // createBitmap throw, and the task then returns false.
            Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decorView.draw(canvas);

            String filePath;
            boolean saveToGallery;
            // Without the storage permission the file goes to the app's own external 'images'
            // folder and the result is false. With it, the file goes to Pictures/Screenshots on
            // shared storage, and the folder is created if missing.
            int checkPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                filePath = context.getExternalFilesDir("images").getAbsolutePath();
                saveToGallery = false;
            } else {
                filePath = Environment.getExternalStorageDirectory().toString() + "/Pictures/Screenshots";
                File dir = new File(filePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                saveToGallery = true;
            }
            File saveFile = new File(filePath + File.separator + "screen_" + System.currentTimeMillis() + ".png");

            FileOutputStream fos = new FileOutputStream(saveFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the stream even if compress or flush throws.
                fos.close();
            }

            // Asks the media scanner to index the new file so it shows up in gallery apps.
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(saveFile)));
            // The return value reports where the file went, not just success: a successful save
            // into app storage still yields false, so no toast appears.
            return saveToGallery;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishSave(result);
    }

    protected void finishSave(Boolean result) {
        // The dialog is removed whether or not the save worked.
        LoginManager.getInstance().removeDialog(dialog);
        if (clearAfterSave) {
            LoginManager.getInstance().onLoginSuccess();
        }
        if (result) {
            ToastUtils.show(LoginManager.getInstance().getContext(), "账号密码已截图保存到相册");
        }
    }
}
