/*
 * Downloads an APK from the URL passed as the task's first argument into a folder under the app's
 * external downloads directory. It installs the file only when its version name differs from a
 * fixed one and its signatures equal the running app's. doInBackground creates the folder if
 * needed and calls downloadApk, which streams the file, reads its package info, checks signatures
 * through hasMatchingSignatures and then calls installApk to open the system installer. setContext
 * must be called before the task runs, because every step reads the context field. Errors during
 * download and install are logged rather than thrown.
 */
package app.persian;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class ApkUpdateTask extends AsyncTask<String, Void, Void> {

    private Context context;

    /**
     * localPath and downloadDir name the same folder. downloadDir is used to write the file, and
     * localPath, which ends in a slash, is used to rebuild the file's path for reading and
     * installing. Only strings[0] is read, as the URL.
     */
    private void downloadApk(String localPath, File downloadDir, String... strings) {
        try {
            URL url = new URL(strings[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // No body is sent: with output on, Android's connection turns the GET into a POST.
            connection.setDoOutput(false);
            connection.connect();

            // The fixed file name means each run replaces the previous download, and any old copy
            // is deleted before writing.
            File outputFile = new File(downloadDir, "app-suren-update.apk");

            if (outputFile.exists()) {
                outputFile.delete();
            }

            FileOutputStream fos = new FileOutputStream(outputFile);

            InputStream is = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int bytesRead;
            // Copies in 1024-byte chunks until read returns -1 at end of stream. Only bytesRead
            // bytes of each chunk are written, so a short final read adds no stale bytes.
            while ((bytesRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
            fos.close();
            is.close();

            // Reads the downloaded archive's manifest and signing certificates.
            // getPackageArchiveInfo returns null for a file it cannot parse, and the next line
            // then throws, which the catch below logs.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(localPath + "app-suren-update.apk", PackageManager.GET_SIGNATURES);
            int newVerCode = info.versionCode;
            String newName = info.versionName;

            // An archive whose version name equals the fixed one is skipped without a log entry.
            // Any other name, older or newer, goes on to the signature check.
            if (!"2.0.3".equals(newName)) {
                if (hasMatchingSignatures(info)) {
                    installApk(localPath + "app-suren-update.apk");
                } else {
                    ToastHelper.AppLog.error("UpdateAPP", "Update error! Signature mismatch");
                }
            }

        } catch (Exception e) {
            ToastHelper.AppLog.error("UpdateAPP", "Update error! " + e.getMessage());
        }
    }

    /**
     * Arrays.equals compares the signature arrays element by element, so their count and order
     * must match too. A missing or empty signature list on the archive counts as a mismatch. A
     * lookup failure for the app's own package throws, and the caller's catch logs it.
     */
    private boolean hasMatchingSignatures(PackageInfo archiveInfo) throws PackageManager.NameNotFoundException {
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
            return false;
        }
        PackageInfo own = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        return own.signatures != null && Arrays.equals(own.signatures, archiveInfo.signatures);
    }

    @Override
    protected Void doInBackground(String... strings) {
        // String concatenation turns the File from getExternalFilesDir into its path, so localPath
        // ends with a slash and can be prefixed directly to the file name.
        String localPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/baserv/";
        File downloadDir = new File(localPath);
        boolean success;
        String msg = "";
        // The download runs only when the folder already exists or mkdirs succeeds. msg records
        // which case applied and is logged at the end.
        if (!downloadDir.exists()) {
            success = downloadDir.mkdirs();
            ToastHelper.AppLog.info("abri", "file.exists");
            if (success) {
                downloadApk(localPath, downloadDir, strings);
                msg = "Created";
            } else {
                msg = "Access Denied";
            }
        } else {
            downloadApk(localPath, downloadDir, strings);
            msg = "Already Exists";
        }
        ToastHelper.AppLog.info("abri", msg);
        return null;

    }

    public void installApk(String destination) {

        String command = "chmod 777 " + destination;
        try {
            Runtime.getRuntime().exec(command);
            ToastHelper.AppLog.info("abri", "chmod 777");
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.AppLog.info("abri", "Update error!");
        }

        // NEW_TASK is needed because the stored context may not be an activity. The installer is
        // opened as a view of a URI typed as an APK.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        File file = new File(destination);

        Uri data = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(context, "ir.baserv.mrkaar.provider", file);
        }

        intent.setDataAndType(data,
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);

        ToastHelper.AppLog.info("abri", "Update ok!");

    }

    public void setContext(Context context) {
        this.context = context;
    }
}
