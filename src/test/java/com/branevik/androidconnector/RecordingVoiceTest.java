/*
 * Drives screen recording and voice input through Unity's messages. Recording tests start from
 * initGallery, so the movie entry lands in Movies/pics. Voice tests fire the recognizer's
 * callbacks by hand through Robolectric's SpeechRecognizer shadow and read each reply that
 * follows.
 */
package com.branevik.androidconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Screen recording and voice input, through the messages Unity sends.
 */
@Config(shadows = RecordingVoiceTest.DeviceMediaRecorder.class)
public class RecordingVoiceTest extends JobTestBase {

    /** MediaRecorder as a device runs it: an audio encoder needs an audio source, and start can fail. */
    @Implements(MediaRecorder.class)
    public static class DeviceMediaRecorder extends ShadowMediaRecorder {
        /**
         * Static so that a test can set it before any recorder exists; deviceWorks clears it after
         * each test, or a failing start would carry into later tests.
         */
        static boolean startFails;
        /**
         * Held for each recorder, so each new MediaRecorder must set its own source before its
         * encoder.
         */
        boolean audioSourceSet;

        @Implementation
        protected void setAudioSource(int audioSource) {
            audioSourceSet = true;
            super.setAudioSource(audioSource);
        }

        @Implementation
        protected void setAudioEncoder(int audioEncoder) {
            if (!audioSourceSet) throw new IllegalStateException("no audio source");
            super.setAudioEncoder(audioEncoder);
        }

        @Implementation
        protected void start() {
            if (startFails) throw new IllegalStateException("start failed");
            super.start();
        }
    }

    @After
    public void deviceWorks() {
        DeviceMediaRecorder.startFails = false;
    }

    void startRecording() {
        initGallery();
        send(RECORDING_START);
    }

    @Test
    public void recordingStartRecordsIntoMovieEntry() {
        startRecording();
        assertEquals("onResonseComplete {\"action\":\"RecordingStart\"}", lastReply());
        assertTrue(activity.screenRecorder.isRecording());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Movies/pics/clip.mp4").isFile());
        // mediaRecorder is a private field read by reflection; its output must be the descriptor
        // the activity opened for the entry.
        MediaRecorder recorder = ReflectionHelpers.getField(activity.screenRecorder, "mediaRecorder");
        assertSame(activity.m_fileDescriptor.getFileDescriptor(), shadowOf(recorder).getOutputFileDescriptor());
    }

    @Test
    public void recordingWithMicrophoneNotYetGrantedRecordsVideoOnly() {
        send("{\"action\":\"NativeInit\",\"uri\":\"pics\"}");
        // Only CAMERA is asked, so answer never grants RECORD_AUDIO; the recording must still
        // start, and under the encoder check above, an audio encoder set without a source would
        // throw.
        send("{\"action\":\"PermissionRequestAR\",\"param1\":[\"android.permission.CAMERA\"]}");
        send(RECORDING_START);
        assertEquals("onResonseComplete {\"action\":\"RecordingStart\"}", lastReply());
        assertTrue(activity.screenRecorder.isRecording());
    }

    @Test
    public void recorderThatFailsToStartAnswersError() {
        // Makes every MediaRecorder.start throw; the job must then answer with an error and leave
        // nothing recording.
        DeviceMediaRecorder.startFails = true;
        startRecording();
        assertEquals("onResonseError {\"action\":\"RecordingStart\"}", lastReply());
        assertFalse(activity.screenRecorder.isRecording());
    }

    @Test
    public void recordingStopEndsRecordingAndTellsServiceManager() {
        startRecording();
        send("{\"action\":\"RecordingStop\"}");
        List<String> replies = replies();
        // The StopRecord event must reach Unity before the RecordingStop reply.
        assertEquals(Arrays.asList("OnEvent StopRecord", "onResonseComplete {\"action\":\"RecordingStop\"}"),
                replies.subList(replies.size() - 2, replies.size()));
        assertFalse(activity.screenRecorder.isRecording());
    }

    @Test
    public void voiceInputStartListensAndForwardsRecognizerEvents() {
        send("{\"action\":\"VoiceInputStart\"}");
        ShadowSpeechRecognizer recognizer = shadowOf(activity.m_recognizer);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getLastRecognizerIntent().getAction());

        recognizer.triggerOnReadyForSpeech(new Bundle());
        // The ready callback gives the complete reply.
        assertEquals("onResonseComplete {\"action\":\"VoiceInputStart\"}", lastReply());

        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("hello there", "hello")));
        recognizer.triggerOnResults(results);
        // Only the first of the results is sent as voice.
        assertEquals("onResonseComplete {\"action\":\"VoiceInputStart\",\"result\":{\"voice\":\"hello there\"}}", lastReply());

        recognizer.triggerOnError(7);
        // The recognizer's error code is passed through unchanged as code.
        assertEquals("onResonseError {\"action\":\"VoiceInputStart\",\"error\":{\"code\":7}}", lastReply());
    }

    @Test
    public void voiceInputStopStopsListening() {
        send("{\"action\":\"VoiceInputStart\"}");
        // Sent without answer, which would idle the main looper and run the queued stop message
        // before the test could see it.
        activity.PlayAppConnector("{\"action\":\"VoiceInputStop\"}");
        // mDelegate and mHandler are private SpeechRecognizer internals read by reflection.
        Object recognizer = ReflectionHelpers.getField(activity.m_recognizer, "mDelegate");
        Handler handler = ReflectionHelpers.getField(recognizer, "mHandler");
        assertTrue(handler.hasMessages(2)); // SpeechRecognizer's MSG_STOP
    }
}
