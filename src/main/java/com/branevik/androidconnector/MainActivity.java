/*
 * Bridges a Unity player to Android services: speech recognition, screen recording to a video
 * file, screenshots and image writes into the shared media store, and permission prompts.
 * AppConnector is bound to this activity in onCreate, and results go back through it as success or
 * error messages keyed by names such as "RecordingStart" or "PermissionRequest". Recording runs
 * CheckScreenRecorder, then initScreenRecorder, then startScreenRecord. tryScreenRecord stops at
 * the first missing permission or projection consent and asks for it, and the answers arrive in
 * onRequestPermissionsResult or onActivityResult, which resume the start. m_bStartRecord tells
 * those callbacks whether a recording start is pending.
 */
package com.branevik.androidconnector;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FirebaseCustomActivity implements ScreenRecordListener {

    /**
     * Request code for each permission asked by tryScreenRecord; its result either resumes the
     * pending recording start or answers a plain permission request.
     */
    static final int PERMISSIONS_REQUEST_RECORD = 1;
    final static int REQUEST_SCREEN_CAPTURE = 2;
    final static int REQUEST_PERMISSION_SETTING = 3;
    final static int CREATE_FILE = 4;

    //----VideoRecordData
    MediaProjectionManager m_projectionManager;
    /**
     * Consent prompt built from m_projectionManager by CheckScreenRecorder and launched by
     * tryScreenRecord when the recorder has no media projection yet.
     */
    Intent m_screenCaptureIntent;
    ScreenRecorder screenRecorder = null;
    /**
     * Audio mode and orientation are passed unchanged to startShareScreen, and each
     * CheckScreenRecorder call overwrites both.
     */
    int m_iAudioSource = 1;
    int m_iOrient = 0;
    /**
     * Target folder and file name of the recording: below Android Q they form a file path, and
     * from Q on they give a media store folder under Movies and a display name.
     */
    String m_strRecPath;
    String m_strRecFile;
    /**
     * File path the recorder writes to below Android Q; it stays null from Q on, where the
     * recorder gets a descriptor instead.
     */
    String outputFilePath;

    //---Voice Data
    RecognitionListener m_voiceListener = null;
    /**
     * One speech request, reused by every startVoiceInput call.
     */
    Intent m_voiceIntent;
    /**
     * Set only in onResume and destroyed in onPause, so voice input calls made while paused do
     * nothing.
     */
    SpeechRecognizer m_recognizer = null;

    //---Flag
    boolean m_bTryScreenRecord = false;

    /**
     * Descriptor of the media store entry being recorded; it stays open after the start and is
     * closed only when the next start replaces it.
     */
    ParcelFileDescriptor m_fileDescriptor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so AppConnector already has this activity when the
        // FirebaseCustomActivity setup runs.
        AppConnector.getInstance().Init(this);

        super.onCreate(savedInstanceState);

        // The listener is built once here and attached to each recognizer that onResume creates.
        CreateVoiceListener();
        m_voiceIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    }

    public void Init() {
        // The only place m_projectionManager is set; CreateScreenCaptureIntent and the recorder
        // builder read it, so this must run before CheckScreenRecorder.
        m_projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (m_recognizer == null) {
            Log.d("voice", "create recognizer");
            // A new recognizer is made on each resume, because onPause destroys the old one.
            m_recognizer = SpeechRecognizer.createSpeechRecognizer(this);
            m_recognizer.setRecognitionListener(m_voiceListener);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (m_recognizer != null) {
            m_recognizer.destroy();
            m_recognizer = null;
        }
    }


    void CreateVoiceListener() {
        // The guard keeps one listener for the activity's life, so repeated calls reuse it.
        if (m_voiceListener != null) return;
        Log.d("voice", "CreateVoiceListener");
        m_voiceListener = new VoiceInputListener();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_SCREEN_CAPTURE) {
            Log.d("Unity", "Call onActivityResult");
            // A declined consent ends here with no message sent, and m_bTryScreenRecord stays set.
            if (resultCode != Activity.RESULT_OK) {
                Log.d("Unity", "Return No OK");
                return;
            }
            // Only a prompt launched by tryScreenRecord starts the projection service; the flag is
            // cleared first so that a later result does not start it again.
            if (m_bTryScreenRecord) {
                m_bTryScreenRecord = false;
                Log.d("Unity", "Try ScreenRec");
                if (screenRecorder != null) {
                    screenRecorder.StartMediaProjectionService(resultCode, intent);
                }
            }

        } else if (requestCode == REQUEST_PERMISSION_SETTING) {
            AppConnector.getInstance().sendSuccess("PermissionSettingOpen", null);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_RECORD: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With a recording start pending, the grant resumes it, and tryScreenRecord
                    // goes on to the next missing permission or to the consent prompt. Otherwise
                    // the grant answers a plain request.
                    if (m_bStartRecord) {
                        m_bTryScreenRecord = false;
                        startScreenRecord();
                    } else {
                        AppConnector.getInstance().sendSuccess("PermissionRequest", null);
                    }

                } else {
                    // A denial during a pending start asks for the first missing permission again
                    // instead of reporting an error.
                    if (m_bStartRecord)
                        tryScreenRecord();
                    else
                        AppConnector.getInstance().sendError("PermissionRequest", null);
                }
            }
            break;
            // Single-permission request: only the first result decides between success and error.
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppConnector.getInstance().sendSuccess("PermissionRequest", null);
                } else {
                    AppConnector.getInstance().sendError("PermissionRequest", null);
                }
            }
            break;
            // Every permission must be granted; then the media root folder is made and Init sets
            // the projection manager. Otherwise the index of the first denied permission is sent,
            // e.g. results {granted, denied, denied} give {"result":1}.
            case 99: {
                boolean ret = false;
                if (grantResults.length > 0) {

                    for (int i = 0; i < grantResults.length; i++) {

                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            ret = true;
                        }
                    }

                    if (!ret) {
                        AppConnector.getInstance().CreateMediaRootDir();
                        Init();
                        AppConnector.getInstance().sendSuccess("PermissionRequestAR", null);
                    } else {
                        JSONObject req = new JSONObject();
                        for (int i = 0; i < grantResults.length; i++) {
                            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                try {
                                    req.put("result", i);
                                    AppConnector.getInstance().sendErrorJson("PermissionRequestAR", req);
                                    break;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

            }
            break;

        }


    }

    public void startVoiceInput() {
        if (m_recognizer != null) {
            Log.d("voice", "startListening");
            m_recognizer.startListening(m_voiceIntent);
        }
    }

    public void stopVoiceInput() {
        if (m_recognizer != null) {
            m_recognizer.stopListening();
        }
    }


    /**
     * Entry point for recording: it stores the settings, builds a fresh consent intent and
     * replaces screenRecorder with a new one built from these settings, then tries to start.
     */
    public void CheckScreenRecorder(String strDir, String strFileName, int iAudioMode, int iOrient) {

        m_strRecPath = strDir;
        m_strRecFile = strFileName;
        m_iAudioSource = iAudioMode;
        m_iOrient = iOrient;

        m_screenCaptureIntent = CreateScreenCaptureIntent();
        initScreenRecorder();

        startScreenRecord();
    }

    public void initScreenRecorder() {

        // 스크린 해상도 얻는다.
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics give the full display size including system bars, and that size is passed
        // to the recorder.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        outputFilePath = null;

        // Below Android Q the recorder writes to a file path: with no folder it goes in the public
        // Movies directory, e.g. Movies/clip.mp4, and with a folder it is folder/clip.mp4.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            if (m_strRecPath == null) {
                outputFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + File.separator + m_strRecFile;
            } else {
                outputFilePath = m_strRecPath + File.separator + m_strRecFile;
            }
        }

        // Frame rate 30 and bit rate 10485760, that is 10 × 1024 × 1024 bits per second; from Q on
        // the output path passed here is null.
        screenRecorder = new ScreenRecorder.Builder()
                .setProjectionManager(m_projectionManager)
                .setActivity(this)
                .setDisplayHeight(screenHeight)
                .setDisplayWidth(screenWidth)
                .setFrameRate(30)
                .setEncodingBitRate(10485760)       //10Mbps
                .setOutputFilePath(outputFilePath)
                .build();
    }

    public void startScreenRecord() {

        // Set before the checks so that a permission answer arriving later knows to resume this
        // start. The stop and cancel methods clear it, as do the recorder's stop, cancel and
        // failure callbacks.
        m_bStartRecord = true;

        Log.d("unity", "StartRec");
        // Does nothing if no recorder was built or one is already recording.
        if (screenRecorder != null && !screenRecorder.isRecording()) {
            if (tryScreenRecord()) {
                m_bTryScreenRecord = false;
                // Each start inserts a new video entry under Movies/m_strRecPath and gives the
                // recorder its descriptor, closing the one the previous start opened.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = getApplicationContext().getContentResolver();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, m_strRecFile);
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + m_strRecPath);
                    Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                    try {
                        if (m_fileDescriptor != null) m_fileDescriptor.close();
                        // Opened read-write and handed to the recorder as its output in place of a
                        // file path.
                        m_fileDescriptor = getContentResolver().openFileDescriptor(uri, "rw");
                        screenRecorder.SetFileDescriptor(m_fileDescriptor.getFileDescriptor());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Log.d("unity", "Start ShareScreen");
                // Reached only once every permission and the projection are in place.
                screenRecorder.startShareScreen(m_iOrient, m_iAudioSource);
            }
        }
    }


    boolean tryScreenRecord() {

        if (screenRecorder == null) return false;

        Context self = getApplicationContext();

        // Checks run in a fixed order, and each missing item requests only itself and returns
        // false: first the media projection foreground service permission above Android 13, then
        // audio recording, then storage writes below Q, then projection consent.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            if (self.checkCallingOrSelfPermission(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("Unity", "FOREGROUND_SERVICE_MEDIA_PROJECTION no granted");
                requestPermissions(new String[]{Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION}, PERMISSIONS_REQUEST_RECORD);
                return false;
            }
        }

        if (self.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Log.d("Unity", "RECORD_AUDIO no granted");
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_RECORD);
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            if (self.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.d("Unity", "WRITE_EXTERNAL_STORAGE no granted");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_RECORD);
                return false;
            }
        }

        if (!screenRecorder.isMediaProjectionSet()) {
            Log.d("Unity", "No MediaProjectionSet");
            // The flag lets onActivityResult recognize this prompt and start the projection
            // service on approval.
            m_bTryScreenRecord = true;
            this.startActivityForResult(m_screenCaptureIntent, REQUEST_SCREEN_CAPTURE);
            return false;
        }

        // True only when nothing is missing, so the caller may start recording now.
        return true;
    }

    public Intent CreateScreenCaptureIntent() {
        return m_projectionManager.createScreenCaptureIntent();
    }

    public void stopScreenRecord() {

        m_bStartRecord = false;

        // Stopping applies only while recording; the media scan broadcast uses outputFilePath, the
        // file path set below Android Q.
        if (screenRecorder != null && screenRecorder.isRecording()) {
            screenRecorder.finishShareScreen();

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + outputFilePath)));
        }
    }

    /**
     * Unlike stopScreenRecord, this aborts through cancelShareScreen and sends no media scan.
     */
    void cancelScreenRecord() {
        m_bStartRecord = false;

        if (screenRecorder != null && screenRecorder.isRecording()) {
            screenRecorder.cancelShareScreen();
        }
    }


    //----------------ScreenRecord Callback
    @Override
    public void recordFeatureNotAvailable() {
        // Reported like a failed start, as a RecordingStart error; unlike the other callbacks, it
        // leaves m_bStartRecord as it is.
        AppConnector.getInstance().sendError("RecordingStart", null);
    }

    @Override
    public void onRecordStart() {
        AppConnector.getInstance().sendSuccess("RecordingStart", null);
    }

    @Override
    public void onRecordFailedToStart() {
        // Clearing the flag sends later permission answers down the plain PermissionRequest path.
        m_bStartRecord = false;
        AppConnector.getInstance().sendError("RecordingStart", null);
    }

    @Override
    public void onRecordStop() {
        m_bStartRecord = false;
        // The Unity object ServiceManager is told through its OnEvent method before the
        // AppConnector message goes out.
        UnityPlayer.UnitySendMessage("ServiceManager", "OnEvent", "StopRecord");
        AppConnector.getInstance().sendSuccess("RecordingStop", null);
    }

    @Override
    public void onRecordFailedToStop() {
        m_bStartRecord = false;
        AppConnector.getInstance().sendError("RecordingStop", null);
    }

    @Override
    public void onRecordCancel() {
        m_bStartRecord = false;
        // A cancel is reported as a failed start, not as a stop.
        AppConnector.getInstance().sendError("RecordingStart", null);
    }

    @Override
    public void onRecordFailedToCancel() {
        m_bStartRecord = false;
        AppConnector.getInstance().sendError("RecordingStart", null);
    }

    /**
     * Opens this app's details page. The return is handled under REQUEST_PERMISSION_SETTING as
     * "PermissionSettingOpen".
     */
    public void GoPermissionSetting() {

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        // These flags open the settings page in its own task, keep it out of the recents list and
        // drop it from history once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    /**
     * Lets the user pick where to create an MP4 document, starting at pickerInitialUri and
     * suggesting fileName; the pick returns under CREATE_FILE.
     */
    public void CreateFile(Uri pickerInitialUri, String fileName) {

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/mp4");

        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);

        startActivityForResult(intent, CREATE_FILE);
    }

    /**
     * Creates an empty video entry: GetMovieURI inserts the row, and opening then closing an
     * output stream makes the file. A null URI throws NullPointerException, which neither catch
     * handles.
     */
    public void CreateFile2(String strDir, String strFileName) {
        ContentResolver resolver = getApplicationContext().getContentResolver();
        Uri videoUri = GetMovieURI(strDir, strFileName);
        try {
            OutputStream out = resolver.openOutputStream(Objects.requireNonNull(videoUri));
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean ScreenShot(String dirName, String fileName) {

        // The drawing cache of the window's decor view is the captured image; it is turned off
        // again before each return.
        View v = getWindow().getDecorView();
        v.setDrawingCacheEnabled(true);
        Bitmap bm = v.getDrawingCache();

        ContentResolver resolver = getApplicationContext().getContentResolver();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + dirName);
            // IS_PENDING hides the entry from other apps until the bytes are written and the
            // update at the end clears it.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, true);

            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            Bitmap newBm = Bitmap.createBitmap(bm);

            ParcelFileDescriptor fileDescriptor = resolver.openFileDescriptor(imageUri, "w", null);
            // The bitmap is encoded to JPEG, read back into one byte array, then written in a
            // single call through the descriptor.
            InputStream in = getImageInputStram(newBm);
            byte[] bytes = getBytes(in);
            FileOutputStream fop = new FileOutputStream(fileDescriptor.getFileDescriptor());
            fop.write(bytes);
            fop.close();
            in.close();
            fileDescriptor.close();

            contentValues.put(MediaStore.MediaColumns.IS_PENDING, false);
            resolver.update(imageUri, contentValues, null, null);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            v.setDrawingCacheEnabled(false);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            v.setDrawingCacheEnabled(false);
            return false;
        }
        v.setDrawingCacheEnabled(false);
        return true;
    }

    public void ImageFileWriteNative(String dirName, String fileName, String ext, byte[] bytes) {

        ContentResolver resolver = getApplicationContext().getContentResolver();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + "." + ext);
            // The extension picks the type: jpg maps to image/jpeg, and any other is used as is,
            // e.g. png gives image/png.
            if (ext.equals("jpg"))
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            else
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/" + ext);
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + dirName);
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, true);

            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            ParcelFileDescriptor fileDescriptor = resolver.openFileDescriptor(imageUri, "w", null);
            FileOutputStream fop = new FileOutputStream(fileDescriptor.getFileDescriptor());
            fop.write(bytes);
            fop.close();
            fileDescriptor.close();

            // A media scan is requested for the entry URI, and then IS_PENDING is cleared to
            // publish the entry.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, false);

            resolver.update(imageUri, contentValues, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Encodes as JPEG at quality 100, matching the .jpg name and image/jpeg type of the entry.
     */
    private InputStream getImageInputStram(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return new ByteArrayInputStream(bos.toByteArray());
    }

    /**
     * Copies the stream in reads of up to 1024 bytes until read returns -1; e.g. 2500 bytes take
     * reads of 1024, 1024 and 452. The stream is not closed here.
     */
    public byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int read ;


        while ((read = is.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, read);
        }
        return byteBuffer.toByteArray();
    }


    /**
     * Each call inserts a new row under Movies/dirName and returns its URI, or null if the insert
     * fails; no existing entry is reused.
     */
    public Uri GetMovieURI(String dirName, String fileName) {
        ContentResolver resolver = getApplicationContext().getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + dirName);
        return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    public void PlayAppConnector(String param)
    {
        try
        {
            // Any exception from the command is printed and swallowed, so exceptions do not reach
            // the caller.
            AppConnector.getInstance().execute(param);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
