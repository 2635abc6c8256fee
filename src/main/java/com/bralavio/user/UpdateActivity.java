/*
 * Downloads an update package named by the VersionInfo in the launching intent, shows its
 * progress, then hands the file to the system installer. onCreate reads the extra and builds a
 * main-thread Handler. startDownload runs downloadRunnable on a worker thread, which streams the
 * file to apkPath and posts message 10211 each time the percentage changes and 10212 when the loop
 * ends. The handler either refreshes the RoundProgressBar from the shared progress field or calls
 * checkAndInstall, which only installs once the file parses as a package. On Android O and later,
 * a missing unknown-sources permission sends the user to settings, and onActivityResult retries;
 * onDestroy interrupts the worker so the read loop stops.
 */
package com.bralavio.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.Data.VersionInfo;
import com.bralavio.user.Utils.StoragePaths;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.RoundProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate; canInstall and installApk's permission check read it, so
     * neither may run before onCreate.
     */
    private Context context;

    private VersionInfo versionInfo;
    private RoundProgressBar progressBar;
    private TextView statusText;
    /**
     * Worker running downloadRunnable; downloadApk polls its interrupt flag on every chunk, and
     * onDestroy interrupts it.
     */
    private Thread downloadThread;
    private String downloadUrl;

    /**
     * Percentage written by the download thread and read on the UI thread when message 10211
     * arrives.
     */
    private int progress;
    private String TAG = "UpdateActivity";
    private Handler handler;
    public static final String downloadDir = StoragePaths.rootDir + "download/";
    /**
     * A single fixed target file, truncated and rewritten on every download.
     */
    private String apkPath = downloadDir + "SSJ.apk";

    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Create file handle to save file.
            File apkDir = new File(downloadDir);
            // The directory must exist before FileOutputStream opens the file, or the open fails
            // and the download is reported as failed.
            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
            Logger.debug(TAG, "apkFile:" + apkPath);

            File apkFile = new File(apkPath);
            try {
                downloadApk(downloadUrl, apkFile);
            } catch (Exception e) {
                Logger.error(TAG, e.toString());
                // Toast and finish must run on the UI thread, so any download exception closes the
                // screen from there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.toast_download_file_fail, Toast.LENGTH_LONG).show();
                        UpdateActivity.this.finish();
                    }
                });

            }
        }
    };

    /**
     * Streams the URL body into apkFile in 1 KB chunks, reporting percent changes through handler;
     * any exception propagates to downloadRunnable after the finally block closes resources.
     */
    private void downloadApk(String downloadUrl, final File apkFile) throws Exception {
        Logger.debug(TAG, "downloadUrl:" + downloadUrl);
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            // getContentLength returns -1 when the server sends no length; the percentage then
            // stays at 0 for the whole download.
            int contentLength = conn.getContentLength();

            Logger.debug(TAG, contentLength + "");

            // Only a 404 is rejected here; other error codes fail later when getInputStream
            // throws.
            if (conn.getResponseCode() == 404)                      //HTTP404状态码
                throw new Exception("fail!");

            is = conn.getInputStream();
            fos = new FileOutputStream(apkFile, false);

            byte[] buf = new byte[1024];
            long count = 0;
            int pre = 0;
            while (!downloadThread.isInterrupted()) {
                int ch = is.read(buf);
                // read returns -1 at end of stream; a zero-byte read is treated as the end as
                // well.
                if (ch <= 0) {
                    break;
                }

                count += ch;
                fos.write(buf, 0, ch);
                fos.flush();
                // Multiplying as long avoids int overflow on large files: count 1,024,000 of
                // contentLength 2,000,000 gives 102,400,000 / 2,000,000 = 51.
                int p = contentLength > 0 ? (int) (count * 100 / contentLength) : 0;
                // Posting only when the integer percent changes caps progress messages at about
                // one hundred per download.
                if (pre != p) {
                    progress = p;
                    // download progress changed
                    handler.sendEmptyMessage(10211);
                    pre = p;
                }
            }
            // download finished
            handler.sendEmptyMessage(10212);
        } finally {
            // Runs on success and on failure, so the connection and both streams are released
            // before any exception reaches the caller.
            if (conn != null) {
                conn.disconnect();
            }

            if (is != null) {
                is.close();
            }
            if (fos != null) {

                fos.close();
            }

        }
    }


    /**
     * Builds an ACTION_VIEW intent for the package file and starts it; silently returns when the
     * file is null or absent.
     */
    private void installApk(Context context, File apkFile) {
        Logger.info(TAG, "installAPK: ");
        if (apkFile == null || !apkFile.exists()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.bralavio.user.fileprovider", apkFile);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            Logger.info(TAG, "installAPK: setDataAndType");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean hasInstallPermission = this.context.getPackageManager().canRequestPackageInstalls();
                Logger.info(TAG, "installAPK: hasInstallPermission = " + hasInstallPermission);
                // Without the permission the install intent is not started; the settings screen
                // returns with request code 999 and onActivityResult calls checkAndInstall again.
                if (!hasInstallPermission) {
                    Toast.makeText(this, getString(R.string.toast_install_permission_request), Toast.LENGTH_SHORT).show();
                    openInstallPermissionSettings();
                    return;
                }
            }
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Entry point for installing, reached from the download-finished message, from doClick and
     * from onActivityResult.
     */
    private void checkAndInstall() {
        if (canInstall()) {
            File apkFile = new File(apkPath);
            if (!apkFile.exists()) {
                return;
            }
            statusText.setText(getString(R.string.txt_install));
            installApk(UpdateActivity.this, apkFile);
        }
    }

    private boolean canInstall() {
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageArchiveInfo returns null when the file cannot be parsed as a package, such
            // as a truncated download, so installation is skipped.
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                Logger.debug(TAG, "can install");
                return true;
            }
            Logger.debug(TAG, "not install");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void startDownload() {
        // The version's file key is appended directly to the base path with no separator.
        downloadUrl = "https://api.update-server.example/upload" + versionInfo.getFileKey();

        downloadThread = new Thread(downloadRunnable);
        downloadThread.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openInstallPermissionSettings() {
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        // Request code 999 is the value onActivityResult checks to retry the install.
        startActivityForResult(intent, 999); // 999 为请求码，可自定义
    }

    /**
     * Ignored while the status text shows the downloading string; otherwise retries the install of
     * the already downloaded file.
     */
    public void doClick(View view) {

        if (statusText.getText().toString().equals(getString(R.string.txt_downloading))) {
            return;
        }
        checkAndInstall();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(TAG, "onActivityResult: requestCode = " + requestCode + "resultCode = " + resultCode);
        if (requestCode == 999)
            checkAndInstall();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_update);
        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.txt_status);
        // reset progress.
        progress = 0;

        // set versionInfo from intent.
        if (getIntent() != null) {
            // Without the "key" extra versionInfo stays null and no download is started.
            versionInfo = (VersionInfo) getIntent().getSerializableExtra("key");
        }
        // Created on the main thread with no Looper argument, so it binds to the main looper and
        // its messages run where views may be touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 10211:
                        progressBar.setProgress(progress);
                        break;
                    case 10212:
                        checkAndInstall();
                        break;
                    default:
                        break;
                }
            }
        };
        if (versionInfo != null) {
            startDownload();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy: ");
        if (downloadThread != null) {
            // Only sets the interrupt flag; the loop in downloadApk notices it before its next
            // read.
            downloadThread.interrupt();
        }
    }
}
