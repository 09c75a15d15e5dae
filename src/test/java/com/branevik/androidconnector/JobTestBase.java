package com.branevik.androidconnector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launches MainActivity as the example does and reads Unity's replies from what the UnityPlayer
 * stand-in prints.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    static final String RECORDING_START = "{\"action\":\"RecordingStart\",\"uri\":\"clip.mp4\",\"source\":\"1\",\"param1\":\"0\"}";

    final UnityExample unity = new UnityExample();
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream console;
    MainActivity activity;

    @Before
    public void launch() {
        console = System.out;
        System.setOut(new PrintStream(printed, true));
        activity = unity.launch();
    }

    @After
    public void close() {
        unity.controller.pause().stop().destroy();
        System.setOut(console);
    }

    /** Passes a message as Unity does, then answers the device's requests as a user allowing all. */
    void send(String json) {
        activity.PlayAppConnector(json);
        unity.answer();
    }

    /** Sets the gallery folder to "pics" and grants the permissions, as Unity does at start. */
    void initGallery() {
        send("{\"action\":\"NativeInit\",\"uri\":\"pics\"}");
        send("{\"action\":\"PermissionRequestAR\",\"param1\":[\"android.permission.RECORD_AUDIO\"]}");
    }

    /** Unity's replies so far, each as "method message". */
    List<String> replies() {
        List<String> replies = new ArrayList<>();
        for (String line : printed.toString().split("\n"))
            if (line.startsWith(AppConnector.targetGameObject + "."))
                replies.add(line.substring(AppConnector.targetGameObject.length() + 1));
        return replies;
    }

    /** Answers the pending permission request as the user does, one result a permission. */
    void answerPermissions(int... results) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permissions = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, UnityExample.permissionsResult(permissions, results));
    }

    String lastReply() {
        List<String> replies = replies();
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }
}
