/*
 * Checks the rules under the jobs: how long replies are cut into pieces, the free-space limit,
 * error replies for denied permissions, the repeat request during a recording start, how a
 * recorder status crosses a Parcel, and that malformed messages get no reply.
 */
package com.branevik.androidconnector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Parcel;

import com.branevik.androidconnector.models.ScreenRecorderStatus;
import com.branevik.androidconnector.models.ScreenRecorderStatusData;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The rules and error paths that the jobs rest on.
 */
public class ConnectorRulesTest extends JobTestBase {

    static final int DENIED = PackageManager.PERMISSION_DENIED;

    static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void longRepliesGoOutInThousandBytePieces() {
        AppConnector connector = AppConnector.getInstance();
        connector.sendMessage("ServiceManager", "m", "short");
        connector.sendMessage("ServiceManager", "m", repeat('a', 2500));
        connector.sendMessage("ServiceManager", "m", repeat('b', 2000));
        connector.sendMessage("ServiceManager", "m", repeat('\uD55C', 700)); // 3 bytes a character
        // Pieces hold at most 1000 UTF-8 bytes and never split a character: 2500 'a's give 1000,
        // 1000 and 500; 700 three-byte characters give 333 (999 bytes), 333 and 34, since a 334th
        // would make 1002. A message that fits keeps method m and goes whole, while pieces go
        // under m2. The expected list has one empty m3 line after the 2000 'b's, which make
        // exactly two pieces.
        String a = repeat('a', 1000), b = repeat('b', 1000), h = repeat('\uD55C', 333);
        assertEquals(Arrays.asList("m short", "m2 " + a, "m2 " + a, "m2 " + repeat('a', 500),
                "m2 " + b, "m2 " + b, "m3 ", "m2 " + h, "m2 " + h, "m2 " + repeat('\uD55C', 34)), replies());
    }

    @Test
    public void freeSpaceOfExactly400MiBIsAnError() {
        // Robolectric's StatFs blocks are 4096 bytes, so 102400 free and available blocks make
        // 419,430,400 bytes, exactly 400 MiB, and that amount is refused.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200000, 102400, 102400);
        send("{\"action\":\"FreeSpaceCheck\"}");
        assertEquals("onResonseError {\"action\":\"FreeSpaceCheck\"}", lastReply());
    }

    @Test
    public void deniedPermissionsAnswerErrors() {
        // Sent without answering so the test can give the results itself; one grant and two
        // denials make an error carrying result 1.
        activity.PlayAppConnector("{\"action\":\"PermissionRequestAR\",\"param1\":[\"android.permission.RECORD_AUDIO\",\"android.permission.CAMERA\",\"android.permission.READ_CONTACTS\"]}");
        answerPermissions(PackageManager.PERMISSION_GRANTED, DENIED, DENIED);
        assertEquals("onResonseError {\"action\":\"PermissionRequestAR\",\"error\":{\"result\":1}}", lastReply());

        activity.PlayAppConnector("{\"action\":\"PermissionRequest\",\"param1\":\"android.permission.CAMERA\"}");
        // A single denied permission gives an error with no body.
        answerPermissions(DENIED);
        assertEquals("onResonseError {\"action\":\"PermissionRequest\"}", lastReply());
    }

    @Test
    public void permissionDeniedDuringRecordingStartIsAskedAgain() {
        send("{\"action\":\"PermissionRequestAR\",\"param1\":[\"android.permission.RECORD_AUDIO\"]}");
        int replied = replies().size();
        // PlayAppConnector leaves the request pending, where send would grant it. replied holds
        // the reply count from before the start, so the last assertion shows the denial sends no
        // reply.
        activity.PlayAppConnector(RECORDING_START);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION}, asked.requestedPermissions);

        answerPermissions(DENIED);
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(asked, again);
        assertArrayEquals(asked.requestedPermissions, again.requestedPermissions);
        assertEquals(replied, replies().size());
    }

    @Test
    public void recorderStatusCrossesParcelByName() {
        Parcel parcel = Parcel.obtain();
        new ScreenRecorderStatusData(ScreenRecorderStatus.OnStop).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(ScreenRecorderStatus.OnStop, ScreenRecorderStatusData.CREATOR.createFromParcel(parcel).getStatus());

        // Overwrites the parcel's first value with a name the test takes as unknown; reading must
        // then throw IllegalArgumentException.
        parcel.setDataPosition(0);
        parcel.writeString("OnPause");
        parcel.setDataPosition(0);
        try {
            ScreenRecorderStatusData.CREATOR.createFromParcel(parcel);
            throw new AssertionError("an unknown status was read");
        } catch (IllegalArgumentException expected) {
        }
        parcel.recycle();
    }

    @Test
    public void messageMissingItsKeySendsNothing() {
        // A Login lacking userKey and text that is not JSON both leave the reply list empty.
        send("{\"action\":\"Login\"}");
        send("not json");
        assertEquals(Collections.emptyList(), replies());
    }
}
