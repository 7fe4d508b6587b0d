/*
 * Fetches the file at Comman.dowloadurl on a background thread and writes it to update.apk in the
 * app's private files directory. It then starts the package installer on that file through a
 * FileProvider content URI and stops itself. Any failure is only printed, and stopSelf runs either
 * way.
 */
package com.example.com.yanghe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本: downloads Comman.dowloadurl into the app's files, hands the APK to the package
 * installer and stops.
 */
public class DownLoadServerice extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Network and file work run on their own thread because onStartCommand is called on the
        // main thread.
        new Thread() {
            public void run() {
                try {
                    File apk = new File(getFilesDir(), "update.apk");
                    HttpURLConnection conn = (HttpURLConnection) new URL(Comman.dowloadurl).openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    // A content URI with a read grant lets the installer, another app, read the
                    // private file. The authority must match a provider declared as the package
                    // name plus ".fileprovider".
                    install.setDataAndType(FileProvider.getUriForFile(DownLoadServerice.this,
                            getPackageName() + ".fileprovider", apk), "application/vnd.android.package-archive");
                    // NEW_TASK is needed to start an activity from a service context.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(install);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                stopSelf();
            }
        }.start();
        // The service is not restarted after being killed, so an interrupted download is not
        // retried.
        return START_NOT_STICKY;
    }
}
