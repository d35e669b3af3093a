/*
 * Unpacks a zip bundled in the app's assets into internal storage on a background thread while a
 * progress dialog that cannot be cancelled is shown. onPreExecute shows the dialog. doInBackground
 * copies the asset byte for byte into filesDir under its own name, then extracts every entry with
 * zip4j. onPostExecute dismisses the dialog and reports success to the OnTaskFinishedListener. The
 * context must be an Activity, because onPostExecute casts it to one.
 */
package com.brameto.roseflowerphoto.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class AssetCopyTask extends AsyncTask<Void, Void, Void> {
    Context context;
    private ProgressDialog progressDialog;
    private OnTaskFinishedListener callback;
    private String assetName;
    private String zipPassword;
    private boolean extracted;

    public AssetCopyTask(Context context, String assetName, String zipPassword, OnTaskFinishedListener onFinishedCallback) {
        this.context = context;
        this.assetName = assetName;
        this.zipPassword = zipPassword;
        callback = onFinishedCallback;
    }

    /**
     * Copies the stream into filesDir/targetName in 1 KB chunks and returns that file, or null if
     * a read or write throws; an existing file with that name is overwritten.
     */
    private File copyStream(InputStream is, String targetName) {
        File file = new File(context.getFilesDir() + "/" + targetName);
        // Both streams are closed however the copy ends.
        try (InputStream in = is; OutputStream os = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean extractAsset(String zipName, String zipPwd, String targetDirName) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream is = assetManager.open(zipName);

            File zipFile = copyStream(is, targetDirName);

            try {
                ZipFile zipFileObject = new ZipFile(zipFile);
                // The password is applied only to an encrypted archive; a plain zip extracts
                // without it.
                if (zipFileObject.isEncrypted()) {
                    zipFileObject.setPassword(zipPwd);
                }
                // Entries are written directly under filesDir, next to the copied zip.
                zipFileObject.extractAll(context.getFilesDir() + "/");
            } catch (ZipException e) {
                e.printStackTrace();
                // A zip failure or an I/O failure reports false instead of propagating.
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The copied file takes the asset's name. onFinished runs whether or not extraction
        // succeeded, and is told which.
        extracted = extractAsset(assetName, zipPassword, assetName);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The dialog is dismissed before the callback runs, unless it is gone with a destroyed
        // screen's window.
        if (!((Activity) context).isDestroyed()) {
            progressDialog.dismiss();
        }
        callback.onFinished(extracted);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait preparing data");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public interface OnTaskFinishedListener {
        void onFinished(boolean extracted);
    }
}
