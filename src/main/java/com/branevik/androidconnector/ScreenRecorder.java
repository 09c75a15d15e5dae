/*
 * Records the device screen to an MP4 file or a supplied file descriptor through MediaProjection
 * and MediaRecorder, and reports progress to the activity when it implements ScreenRecordListener.
 * The calls must come in order: build, then pass the screen-capture consent result to
 * StartMediaProjectionService, which starts the foreground service. The service-state callback set
 * in the constructor then creates the recorder and projection and asks the activity to begin.
 * startShareScreen prepares the recorder and mirrors the screen onto its surface.
 * finishShareScreen or cancelShareScreen tears down the recorder, displays, projection and
 * service, and a new MediaRecorder is only created in that callback, so another session must go
 * through StartMediaProjectionService again.
 */
package com.branevik.androidconnector;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;

import com.branevik.androidconnector.models.ScreenRecorderStatusData;
import com.branevik.androidconnector.receiver.ScreenRecorderServiceReceiver;
import com.branevik.androidconnector.services.ScreenRecorderService;
import com.branevik.androidconnector.services.ScreenRecorderServiceState;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.ref.WeakReference;

public class ScreenRecorder {
	private static final int MINIMUM_ENCODING_BIT_RATE = 1000;
	private static final int MINIMUM_FRAME_RATE = 0;
	private static final int MINIMUM_SIZE = 50;
	public static final int RESULT_OK = -1;
	private static final String TAG = "elmevik:ScreenRecorder";
	private static final SparseIntArray ORIENTATIONS;
	private boolean isRecording;
	private MediaProjectionManager mProjectionManager;
	private MainActivity mActivity;
	private MediaProjection mediaProjection;
	private MediaRecorder mediaRecorder;
	private VirtualDisplay virtualDisplay;
	private VirtualDisplay virtualDisplayDummy;
	private int frameRate = 30;
	private int encodingBitRate = 1024000;
	private String outputFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/screenrecord.mp4";
	private String screenCasterName = "Screen Recorder";
	private MediaProjectionCallback mediaProjectionCallback;
	private WeakReference<ScreenRecordListener> screenRecordListener;
	private boolean micGranted;
	private boolean mediaProjectGranted;
	private int displayWidth;
	private int displayHeight;
	/**
	 * Consent result from the screen-capture activity, held until the service-state callback turns
	 * it into a MediaProjection.
	 */
	int mResultCode = 0;
	Intent mIntentData = null;
	private int screenDensity;
	/**
	 * When non-null, output goes to this descriptor instead of outputFilePath, and no directory is
	 * created.
	 */
	private FileDescriptor outFileDiscriptor = null;

	/**
	 * Starts the foreground service, then listens for its status broadcasts; a failure to start is
	 * only printed, and the receiver is registered either way.
	 */
	private void StartMediaProjectionService(Activity activity) {
		try {
			runService(activity, ScreenRecorderService.newService(activity));
		} catch (Exception e) {
			e.printStackTrace();
		}

		ScreenRecorderServiceReceiver.register(activity, (data) -> {
			onChangeStatus(activity, data);
			return null;
		});
	}

	private void stopService(Activity activity) {
		runService(activity, ScreenRecorderService.newStopService(activity));
		ScreenRecorderServiceReceiver.unregister(activity);
	}

	/**
	 * Android 8.0 and later require startForegroundService for a service started here to be
	 * allowed to run in the foreground.
	 */
	private void runService(Activity activity, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			activity.startForegroundService(intent);
		} else {
			activity.startService(intent);
		}

	}

	/**
	 * Only OnStop is handled: it stops the service and unregisters the receiver; other statuses
	 * are ignored.
	 */
	private void onChangeStatus(Activity activity, ScreenRecorderStatusData data) {
		switch (data.getStatus()) {
			case OnStop:
				stopService(activity);
		}

	}

	/**
	 * Runs from the service-state callback set in the constructor, so the projection is only
	 * requested once the service is running. A fresh MediaRecorder is made each time because
	 * stopRecording releases the previous one.
	 */
	void Callback_StartMediaProjectionService() {
		mediaRecorder = new MediaRecorder();
		mediaProjectionCallback = new MediaProjectionCallback();
		mediaProjection = mProjectionManager.getMediaProjection(mResultCode, mIntentData);
		mediaProjection.registerCallback(mediaProjectionCallback, null);
		mActivity.startScreenRecord();
	}

	/**
	 * Any resultCode other than RESULT_OK (-1, the same value as Activity.RESULT_OK) stops the
	 * service instead of starting it.
	 */
	public void StartMediaProjectionService(int resultCode, Intent intentData)
	{
		mResultCode = resultCode;
		mIntentData = intentData;

		if (resultCode != RESULT_OK) { stopService(mActivity); } else { StartMediaProjectionService(mActivity); }
	}

	/**
	 * Each setting replaces the default only if it passes its minimum check: a displayWidth of 40
	 * is not above 50, so the width stays 0, and a frameRate of 0 keeps 30.
	 */
	ScreenRecorder(final MediaProjectionManager projectionManager, final MainActivity activity, final int displayWidth, final int displayHeight, final String outputFilePath, final int frameRate, final int encodingBitRate) {
		mProjectionManager = projectionManager;
		mActivity = activity;

		Context context = activity.getApplicationContext();
		// FOREGROUND_SERVICE_MEDIA_PROJECTION is only checked above API 33; older versions count
		// as granted.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU)
		{
			mediaProjectGranted = (context.checkCallingOrSelfPermission(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION) == PackageManager.PERMISSION_GRANTED);
		}
		else
		{
			mediaProjectGranted = true;
		}


		if (activity instanceof ScreenRecordListener) {
			screenRecordListener = new WeakReference<ScreenRecordListener>(activity);
		}
		if (displayWidth > MINIMUM_SIZE) {
			this.displayWidth = displayWidth;
		}
		if (displayHeight > MINIMUM_SIZE) {
			this.displayHeight = displayHeight;
		}
		if (outputFilePath != null && outputFilePath.trim().length() > 0) {
			this.outputFilePath = outputFilePath;
		}
		if (frameRate > MINIMUM_FRAME_RATE) {
			this.frameRate = frameRate;
		}
		if (encodingBitRate > MINIMUM_ENCODING_BIT_RATE) {
			this.encodingBitRate = encodingBitRate;
		}
		// Read once here, so a RECORD_AUDIO grant made later is not seen by this instance.
		this.micGranted = (context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
		final DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenDensity = metrics.densityDpi;
		// Links the service's state change to Callback_StartMediaProjectionService; the state
		// value itself is ignored.
		ScreenRecorderServiceState.INSTANCE.setCallback(state -> {
			Callback_StartMediaProjectionService();
		});
	}

	/**
	 * Success and failure are told apart only by whether stopRecording throws.
	 */
	public void finishShareScreen() {
		try {
			stopRecording();
			screenRecordListener.get().onRecordStop();
		} catch (Exception e) {
			screenRecordListener.get().onRecordFailedToStop();
		}
	}

	public void cancelShareScreen() {
		try {
			stopRecording();
			screenRecordListener.get().onRecordCancel();
		} catch (Exception e) {
			screenRecordListener.get().onRecordFailedToCancel();
		}
	}

	private boolean isScreenRecordListenerSet() {
		return screenRecordListener != null && screenRecordListener.get() != null;
	}

	/**
	 * Does nothing while already recording. If preparing or starting fails, stopRecording tears
	 * everything down and recordFeatureNotAvailable is reported, after any onRecordFailedToStart
	 * from startRecording.
	 */
	public void startShareScreen(int orientation, int audioSource) {
		if (!isRecording) {
			boolean initResult = initRecorder(orientation, audioSource);
			if (initResult) {
				boolean startResult = startRecording();
				if (startResult) {
					return;
				}
			}
			stopRecording();
			if (isScreenRecordListenerSet()) {
				screenRecordListener.get().recordFeatureNotAvailable();
			}
		}
	}

	/**
	 * Follows MediaRecorder's required order: sources first, then output format, then encoders,
	 * output target and video settings, with prepare() last. Any exception is logged and the
	 * method returns false.
	 */
	private boolean initRecorder(int orientation, int audioSource) {
		try {

			// Only a path target needs its parent directory created.
			if(outFileDiscriptor == null)
			{
				File file = new File(outputFilePath);
				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
			}

			// MIC audio is added only when RECORD_AUDIO was granted, and its encoder with it; any
			// other source is set unconditionally.
			if (audioSource == MediaRecorder.AudioSource.MIC) {
				if (micGranted) {
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				}
			} else {
				mediaRecorder.setAudioSource(audioSource);
			}
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			// If MPEG_4 is rejected with IllegalStateException, the platform default format is
			// used instead.
			try {
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			} catch (IllegalStateException e) {
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			}
			if (audioSource != MediaRecorder.AudioSource.MIC || micGranted) {
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			}
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
			if (outFileDiscriptor != null) {
				Log.d("unity", "Use File Descriptor");
				mediaRecorder.setOutputFile(outFileDiscriptor);
			} else {
				Log.d("unity", "Use File Path");
				if(this.outputFilePath != null)
				{
					mediaRecorder.setOutputFile(this.outputFilePath);

				}
			}
			mediaRecorder.setVideoSize(displayWidth, displayHeight);
			if (this.encodingBitRate != MINIMUM_FRAME_RATE) {
				mediaRecorder.setVideoEncodingBitRate(encodingBitRate);
			}
			mediaRecorder.setVideoFrameRate(frameRate);
			mediaRecorder.setOrientationHint(orientation);
			mediaRecorder.prepare();
			return true;
		} catch (Exception e) {
			Log.d("unity", e.toString());
		}
		return false;
	}

	/**
	 * isRecording becomes true only after start() succeeds; a RuntimeException returns false and
	 * leaves the flag unchanged.
	 */
	private boolean startRecording() {
		try {
			if (Build.MODEL.equals("LG-F820L")) {
				// On one device model, a second mirroring display onto an otherwise unused
				// SurfaceTexture surface is created first; stopRecording releases it along with
				// the main display.
				virtualDisplayDummy = mediaProjection.createVirtualDisplay("elmevikVirtualDisplayDummy", displayWidth, displayHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, (new Surface(new SurfaceTexture(0))), null, null);
			}
			virtualDisplay = createVirtualDisplay();
			if (virtualDisplay == null) {
				if (isScreenRecordListenerSet()) {
					screenRecordListener.get().onRecordFailedToStart();
				}
				return false;

			} else {
				Log.d("unity", "startRecording()");

				this.mediaRecorder.start();
				if (isScreenRecordListenerSet()) {
					screenRecordListener.get().onRecordStart();
				}
			}
		} catch (java.lang.RuntimeException e) {
			Log.d("unity", e.toString());
			return false;
		}
		this.isRecording = true;
		return true;
	}

	/**
	 * Mirrors the screen onto the recorder's input surface, which exists only after prepare(). Any
	 * failure becomes null, which startRecording reports as onRecordFailedToStart.
	 */
	private VirtualDisplay createVirtualDisplay() {
		try {
			return mediaProjection.createVirtualDisplay(this.screenCasterName, displayWidth, displayHeight, screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * stop() throws if nothing was recorded or recording never started. That is swallowed so the
	 * recorder, displays and projection are still released.
	 */
	private void stopRecording() {
		try {
			mediaRecorder.stop();
			mediaRecorder.reset();
		} catch (java.lang.RuntimeException e) {

		}
		// release() runs even when stop() failed, leaving this MediaRecorder unusable until
		// Callback_StartMediaProjectionService makes a new one.
		mediaRecorder.release();
		if (this.virtualDisplay != null) {
			this.virtualDisplay.release();
			this.virtualDisplay = null;
		}
		if (this.virtualDisplayDummy != null) {
			this.virtualDisplayDummy.release();
			this.virtualDisplayDummy = null;
		}

		destroyMediaProjection();
		this.isRecording = false;
	}

	/**
	 * Unregistering before stop() keeps MediaProjectionCallback.onStop from also firing for this
	 * self-initiated stop. The service is stopped even when no projection exists.
	 */
	public void destroyMediaProjection() {
		if (this.mediaProjection != null) {
			this.mediaProjection.unregisterCallback(mediaProjectionCallback);
			this.mediaProjection.stop();
			this.mediaProjection = null;
		}
		stopService(mActivity);
	}

	public boolean isRecording() {
		return this.isRecording;
	}

	public boolean isMediaProjectionSet() {
		return this.mediaProjection != null;
	}

	public Intent createScreenCaptureIntent() {
		return mProjectionManager.createScreenCaptureIntent();
	}

	/**
	 * Handles the projection being stopped from outside, for example by the system: it stops any
	 * active recording and reports the stop as a cancel.
	 */
	private class MediaProjectionCallback extends MediaProjection.Callback {
		@Override
		public void onStop() {
			if (isRecording) {
				stopRecording();
			}
			mediaProjection = null;
			if (isScreenRecordListenerSet()) {
				screenRecordListener.get().onRecordCancel();
			}
		}
	}

	/**
	 * Must be called before startShareScreen to take effect, since initRecorder reads it there.
	 */
	public void SetFileDescriptor(FileDescriptor inFileDiscriptor)
	{
		outFileDiscriptor = inFileDiscriptor;
	}

	/**
	 * Its defaults differ from the recorder's own: 720x1240 and 512000 bit/s. Only the activity is
	 * required; build throws without it.
	 */
	public static class Builder {

		private MainActivity activity;
		private int displayWidth = 720;
		private int displayHeight = 1240;
		private MediaProjectionManager projectionManager;
		private String outputFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/screenrecord.mp4";
		private int frameRate = 30;
		private int encodingBitRate = 512000;

		public Builder() {
		}

		public Builder setProjectionManager(MediaProjectionManager projectionManager) {
			this.projectionManager = projectionManager;
			return this;
		}

		public Builder setActivity(MainActivity activity) {
			this.activity = activity;
			return this;
		}

		public Builder setDisplayWidth(int displayWidth) {
			this.displayWidth = displayWidth;
			return this;
		}

		public Builder setDisplayHeight(int displayHeight) {
			this.displayHeight = displayHeight;
			return this;
		}

		public Builder setOutputFilePath(String outputFilePath) {
			this.outputFilePath = outputFilePath;
			return this;
		}

		public Builder setFrameRate(int frameRate) {
			this.frameRate = frameRate;
			return this;
		}

		public Builder setEncodingBitRate(int encodingBitRate) {
			this.encodingBitRate = encodingBitRate;
			return this;
		}

		public ScreenRecorder build() {
			if (this.activity == null) {
				throw new RuntimeException("activity must be set");
			}
			return new ScreenRecorder(this.projectionManager, this.activity, this.displayWidth, this.displayHeight, this.outputFilePath, this.frameRate, this.encodingBitRate);
		}
	}

	static {
		ORIENTATIONS = new SparseIntArray();
		ORIENTATIONS.append(0, 90);
		ORIENTATIONS.append(1, 0);
		ORIENTATIONS.append(2, 270);
		ORIENTATIONS.append(3, 180);
	}

}
