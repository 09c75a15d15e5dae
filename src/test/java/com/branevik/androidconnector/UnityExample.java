package com.branevik.androidconnector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.Looper;

import com.branevik.androidconnector.services.ScreenRecorderService;

import device.MediaStoreProvider;
import device.ScreenCaptureGrant;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays Unity's side: launches MainActivity under Robolectric as Android does and passes each line
 * of the file named by -Dmessages to PlayAppConnector. After each line it answers what the activity
 * asked of the device, as a user who allows everything, until nothing is pending. The replies are
 * the lines that the UnityPlayer stand-in prints. Kept out of the plain test run by its name.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    static final int BLOCK_SIZE = 4096;

    MainActivity activity;
    ServiceController<ScreenRecorderService> service;
    int startId;
    ActivityController<MainActivity> controller;

    /**
     * Launches MainActivity on a device whose data partition has this machine's real free space,
     * with the MediaStore stand-in in place.
     */
    MainActivity launch() {
        File data = Environment.getDataDirectory();
        File disk = new File(System.getProperty("java.io.tmpdir"));
        ShadowStatFs.registerStats(data, (int) (disk.getTotalSpace() / BLOCK_SIZE),
                (int) (disk.getFreeSpace() / BLOCK_SIZE), (int) (disk.getUsableSpace() / BLOCK_SIZE));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Answers every pending permission request, activity result and service start.
     */
    void answer() {
        boolean pending = true;
        while (pending) {
            shadowOf(Looper.getMainLooper()).idle();
            pending = false;
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                Intent result = new Intent();
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                    String[] permissions = started.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                    shadowOf(activity.getApplication()).grantPermissions(permissions);
                    result = permissionsResult(permissions, new int[permissions.length]);
                } else if (started.requestCode == MainActivity.REQUEST_SCREEN_CAPTURE) {
                    result.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new ScreenCaptureGrant().asBinder());
                }
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
                pending = true;
            }
            Intent start = shadowOf(activity.getApplication()).getNextStartedService();
            if (start != null) {
                if (service == null)
                    service = Robolectric.buildService(ScreenRecorderService.class, start).create();
                service.withIntent(start).startCommand(0, ++startId);
                pending = true;
            }
        }
    }

    /**
     * The permission controller's answer: one result for each permission asked.
     */
    static Intent permissionsResult(String[] permissions, int[] results) {
        return new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
    }

    @Test
    public void run() throws Exception {
        launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("messages")))) {
            if (line.trim().isEmpty())
                continue;
            activity.PlayAppConnector(line);
            answer();
        }
    }
}
