/*
 * Robolectric tests for the in-app update flow: starting the activity should show a CustomDialog
 * offering an update, and confirming it downloads the package to external storage under a progress
 * notification. updateDialog() and download() chain these steps for the tests. After the download,
 * a package whose archive signature matches the installed app's is handed to the installer, and
 * any other package is deleted. Further tests check that a failed download clears its
 * notification, that cancelling or destroying the activity closes the dialog, and that no dialog
 * appears offline or when the installed version is current.
 */
package com.galdaria.webapp;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.galdaria.app.mtl.R;
import com.galdaria.webapp.dialog.CustomDialog;
import com.galdaria.webapp.utils.UpDateControl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {

    /**
     * Each download test expects the package at this path: download() registers archive info for
     * it, and the tests check its size or that it is gone.
     */
    private final File target = new File(Environment.getExternalStorageDirectory(), "LihuiBang.app");

    @Before
    public void mountStorage() {
        // Runs before each test, so each one starts with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private Dialog updateDialog() throws Exception {
        start();
        // Both conditions are needed: another dialog type, or a CustomDialog that has already
        // closed, does not count as the update prompt.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private int notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /** Signs the installed app and the package, then downloads it through the dialog. */
    private Intent download(String packageSignature) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The installed app always carries "0a0b", so download("0a0b") gives a matching package
        // and download("0c0d") a mismatched one.
        packages.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        PackageInfo archive = new PackageInfo();
        archive.signatures = new Signature[]{new Signature(packageSignature)};
        // Any archive lookup of the target path now yields the given signature, whatever bytes the
        // file holds.
        packages.setPackageArchiveInfo(target.getAbsolutePath(), archive);
        Dialog dialog = updateDialog();
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        // Exactly one notification while the download runs; its removal on the next line marks the
        // end of the download.
        assertEquals(1, notifications());
        waitFor(() -> notifications() == 0);
        // Null when nothing was started, which is what the mismatched-signature test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void updateNowDownloadsAndHandsThePackageToTheInstaller() throws Exception {
        Intent install = download("0a0b");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The file on disk must match the served stubs/data/app.apk byte for byte in length, so a
        // truncated download fails here.
        assertEquals(new File("stubs/data/app.apk").length(), target.length());
    }

    @Test
    public void packageSignedOtherwiseIsDeleted() throws Exception {
        // The installed app has "0a0b" but the package has "0c0d", so no installer starts and the
        // file must not remain.
        assertNull(download("0c0d"));
        assertFalse(target.exists());
    }

    @Test
    public void failedDownloadClearsTheNotification() throws Exception {
        start();
        // Calls the updater directly with a URL for a file that does not exist, bypassing the
        // dialog; the notification must still appear and then clear, leaving no partial file.
        new UpDateControl(activity).upDate("http://updates.example/down/missing.apk");
        assertEquals(1, notifications());
        waitFor(() -> notifications() == 0);
        assertFalse(target.exists());
    }

    @Test
    public void laterOrLeavingClosesTheDialog() throws Exception {
        Dialog dialog = updateDialog();
        assertEquals("发现最新版本\n", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals("马上更新", ((TextView) dialog.findViewById(R.id.dialog_confirm)).getText().toString());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());

        dialog = updateDialog();
        // Drives the activity through pause, stop and destroy; the dialog must not outlive it.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offlineAsksNothing() throws Exception {
        offline();
        assertNoUpdateDialog();
    }

    @Test
    public void currentVersionAsksNothing() throws Exception {
        // Raising the installed version name should make the update reply count as current.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.0";
        assertNoUpdateDialog();
    }

    private void assertNoUpdateDialog() throws Exception {
        start();
        // The initial data still comes; by then an update reply would have come too.
        waitFor(() -> "Galdaria Mall".contentEquals(activity.getTitle()));
        // The sleep lets background work finish. Idling then runs any callbacks posted to the main
        // thread, so a late dialog would already be showing before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Covers both cases: no dialog at all (null) and a dialog of some other type.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }
}
