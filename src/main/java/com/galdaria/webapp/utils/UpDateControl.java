/*
 * Checks a fixed update URL and, when the reported version differs from the installed version
 * name, asks the user in a dialog whether to update. Accepting downloads the package with xUtils
 * HttpUtils to a fixed file on external storage while a notification shows progress. The system
 * installer is opened only if the package's signatures match the installed app's.
 * setUpNotification fills mNotificationManager and mBuilder, which the download callbacks read, so
 * it runs before the download starts.
 */
package com.galdaria.webapp.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.galdaria.app.mtl.R;
import com.galdaria.webapp.activity.MainActivity;
import com.galdaria.webapp.dialog.CustomDialog;
import com.galdaria.webapp.https.BaseDelegate;
import com.galdaria.webapp.https.OkHttpClientManager;
import com.galdaria.webapp.modes.UpdateMode;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.Arrays;

public class UpDateControl {

    private Context context;
    /**
     * The dialog is kept in a field so that the click listener and destroy can reach it.
     */
    private CustomDialog customDialog = null;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private NotificationCompat.Builder mBuilder;
    /**
     * notify and cancel both use this id, so a single notification entry is replaced on each
     * update and later removed.
     */
    private static final int NOTIFY_ID = 0;

    public UpDateControl(Context context) {
        this.context = context;
    }

    public void checkUpDate() {

        // The request is sent only when Utils.isNetworkAvailable returns a nonzero value;
        // otherwise the call does nothing.
        if (Utils.isNetworkAvailable(context) != 0) {
            OkHttpClientManager.postAsyn(context, "http://updates.example/huatu/android.php?t=android&app=huatu_app", null, new BaseDelegate.ResultCallback<UpdateMode>() {
                @Override
                public void onError(Request request, Object parseName, Exception e) {
                }

                @Override
                public void onResponse(final UpdateMode response, Object parseName) {
                    // Nothing is asked when the reported version is the installed one.
                    try {
                        // A response whose ver is null never equals the installed name, so the
                        // dialog is shown.
                        if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.equals(response.getVer())) {
                            return;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // Without the installed version the dialog is shown.
                    }
                    // The listener passed here hides the prompt and then downloads from the
                    // app_path in the same response.
                    customDialog = new CustomDialog(context, "title", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.hide();
                            upDate(response.getApp_path());
                        }
                    });
                    customDialog.show("发现最新版本\n", "稍后再说", "马上更新");
                }
            });
        }
    }

    public void upDate(String updatePath) {

        String state = Environment.getExternalStorageState();
        // If external storage is not mounted, nothing happens: no notification is shown and no
        // download starts.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LihuiBang.app";

            File updateFile = new File(downloadPath);
            // Any file left at this path by an earlier download is removed before the new one is
            // written there.
            if (updateFile.exists()) {
                updateFile.delete();
            }
            // This must come first because onStart, onLoading, onSuccess and onFailure all use
            // mNotificationManager and mBuilder, which are null until it has run.
            setUpNotification();
            HttpUtils http = new HttpUtils();
            // The timeout is 10000 ms.
            http.configTimeout(10000);
            http.download(updatePath, downloadPath, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // The progress entry is removed before the installer is opened.
                    mNotificationManager.cancel(NOTIFY_ID);
                    installAPK(responseInfo.result);
                }

                @Override
                public void onLoading(long total, long current,
                                      boolean isUploading) {
                    // Percent of bytes received: 512 of 2048 gives 25; 0 while the size is
                    // unknown. The bar max stays fixed at 100.
                    int result = total > 0 ? (int) (current * 100 / total) : 0;
                    mBuilder.setProgress(100, result, false);
                    mBuilder.setTicker("利惠帮正在下载...");
                    mBuilder.setContentTitle("利惠帮正在下载...");
                    mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
                    // The notification reuses one builder and NOTIFY_ID, so each call overwrites
                    // the previous progress.
                    super.onLoading(total, current, isUploading);
                }

                @Override
                public void onStart() {
                    mBuilder.setTicker("利惠帮开始下载...");
                    mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
                    super.onStart();
                }

                // Hands the downloaded package to the system installer
                private void installAPK(File apk) {
                    // A missing file, or a package whose signatures do not match, is deleted, and
                    // no install prompt appears.
                    if (apk == null || !isSignedLikeInstalledApp(apk)) {
                        if (apk != null) {
                            apk.delete();
                        }
                        return;
                    }
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // This flag is needed because context may not be an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    context.startActivity(i);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On failure the progress entry is removed and nothing else is reported.
                    mNotificationManager.cancel(NOTIFY_ID);
                }
            });
        }
    }

    /**
     * Returns true only when the archive can be parsed, carries at least one signature, and has a
     * signature array equal to the installed app's, element by element in order. For example,
     * installed [A] and archive [A] give true, while an archive that cannot be parsed gives null
     * and so false. If the app's own package is not found, the result is false.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void setUpNotification(){
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        // Tapping the notification opens MainActivity. FLAG_ONE_SHOT lets this pending intent fire
        // only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 200, new Intent(context, MainActivity.class), PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(contentIntent)
                .setTicker("利惠帮准备下载...")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setProgress(100, 0, false);
        // This posts the first entry with progress 0 of 100 before any bytes arrive.
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }

    /**
     * Dismisses the prompt if one was built and clears the reference, so a second call does
     * nothing. A download already under way keeps running.
     */
    public void destroy(){

        if (customDialog != null) {
            customDialog.dismiss();
            customDialog=null;
        }

    }
}
