package com.branevik.androidconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/**
 * Screen recording and voice input, through the messages Unity sends.
 */
public class RecordingVoiceTest extends JobTestBase {

    void startRecording() {
        send("{\"action\":\"NativeInit\",\"uri\":\"pics\"}");
        send("{\"action\":\"PermissionRequestAR\",\"param1\":[\"android.permission.RECORD_AUDIO\"]}");
        send("{\"action\":\"RecordingStart\",\"uri\":\"clip.mp4\",\"source\":\"1\",\"param1\":\"0\"}");
    }

    @Test
    public void recordingStartRecordsIntoMovieEntry() {
        startRecording();
        assertEquals("onResonseComplete {\"action\":\"RecordingStart\"}", lastReply());
        assertTrue(activity.screenRecorder.isRecording());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Movies/pics/clip.mp4").isFile());
        MediaRecorder recorder = ReflectionHelpers.getField(activity.screenRecorder, "mediaRecorder");
        assertSame(activity.m_fileDescriptor.getFileDescriptor(), shadowOf(recorder).getOutputFileDescriptor());
    }

    @Test
    public void recordingStopEndsRecordingAndTellsServiceManager() {
        startRecording();
        send("{\"action\":\"RecordingStop\"}");
        List<String> replies = replies();
        assertEquals(Arrays.asList("OnEvent StopRecord", "onResonseComplete {\"action\":\"RecordingStop\"}"),
                replies.subList(replies.size() - 2, replies.size()));
        assertFalse(activity.screenRecorder.isRecording());
    }
}
