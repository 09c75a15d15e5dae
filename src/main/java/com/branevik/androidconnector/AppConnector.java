/*
 * Bridges a Unity player and an Android activity: Unity sends a JSON string to execute, process
 * reads its "action" field and dispatches to a handler, and handlers reply through the sendSuccess
 * and sendError variants, which wrap action and payload in a JSON object and pass it to
 * sendMessage for delivery to a Unity GameObject. One shared instance from getInstance holds the
 * MainActivity given to Init, and almost every handler dereferences it, so Init must run before
 * the first message. The static gallery path stays null until a PermissionRequestAR check finds
 * every permission granted and calls CreateMediaRootDir. NativeInit only renames the media folder,
 * so it must precede that check for the new name to be used.
 */
package com.branevik.androidconnector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConnector {

    /**
     * Name of the Unity GameObject that every reply from sendSuccess, sendSuccessJson, sendError
     * and sendErrorJson is addressed to.
     */
    public static final String targetGameObject = "ServiceManager";
    /**
     * Unity method that receives success replies; for long payloads sendMessage calls it with "2"
     * or "3" appended, so the Unity side is addressed under those names as well.
     */
    private static final String targetResponseMethod = "onResonseComplete";
    /**
     * Unity method that receives error replies, chunked under the same "2" and "3" suffixes as the
     * success method.
     */
    private static final String targetErrorMethod = "onResonseError";

    /**
     * Set to true when a PermissionRequestAR message is dispatched; nothing in this class resets
     * it.
     */
    public static boolean ms_bPermissionCheckArray = false;
    /**
     * Wall-clock milliseconds at which the last permission-array request began.
     */
    static public long ms_lPermissionErrorTimer = 0;
    /**
     * Folder name used to build the gallery path; NativeInit replaces it only with a non-empty
     * value, and CreateMediaRootDir reads it.
     */
    public static  String ms_mediaRootPathName = "catchtiny";
    public static AppConnector instance = null;
    private MainActivity m_mainActivity;
    /**
     * Null until CreateMediaRootDir runs; on Android 10 and later it holds only the folder name,
     * on older versions an absolute path.
     */
    static String m_strGalleryPath;
    /**
     * Key received with the Login action.
     */
    String m_strUserKey;

    /**
     * Lazily creates the single shared connector on first call.
     */
    public static AppConnector getInstance() {
        if ( instance == null )
            instance = new AppConnector();
        return instance;
    }

    /**
     * Must be called before execute, since the handlers use m_mainActivity without a null check.
     */
    public void Init(MainActivity _mainActivity) {
        m_mainActivity = _mainActivity;
    }

    /**
     * On API 29 (Q) and later no directory is created here and the path is just the folder name,
     * e.g. "catchtiny"; older versions get an absolute path and a created directory.
     */
    void CreateMediaRootDir()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            m_strGalleryPath = ms_mediaRootPathName;
        else
            CreateMediaRootDir_Old();    }

    /**
     * Prefers the public DCIM directory, giving "<DCIM>/catchtiny" with the default name, and
     * falls back to the external storage root.
     */
    void CreateMediaRootDir_Old() {
        File file1 = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);

        if ( file1 != null )
        {
            m_strGalleryPath = file1.toString() + File.separator + ms_mediaRootPathName;
        }
        else {
            File file2 = Environment.getExternalStorageDirectory();
            if (file2 != null) {
                m_strGalleryPath = file2 + File.separator + ms_mediaRootPathName;
            }
        }

        // 기존에 디렉토리 경로가 존재하는지 확인
        File fileCheck = new File(m_strGalleryPath);
        // mkdirs also creates missing parent directories; a failed creation is only logged and the
        // path is kept anyway.
        if (!fileCheck.exists())
        {
            try
            {
                Log.d("unity", "try create media path");
                if( fileCheck.mkdirs() ) //디렉토리 생성 성공
                    Log.d("unity", "create media path success");
                else
                    Log.d("unity", "create media path failed");
            }
            catch (Exception e)
            {
                Log.d("unity", e.getMessage());
            }
        }
    }

    /**
     * A parse failure or any exception thrown by a handler is printed and swallowed, so Unity
     * receives no reply for that message.
     */
    public void execute(String strMessage) {
        try {
            JSONObject sendJson = new JSONObject(strMessage);
            process(m_mainActivity, sendJson);
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(String target, String action, String message) {
        // Sizes are counted in bytes of the platform default charset (UTF-8 on Android), not in
        // characters.
        byte[] Json = message.getBytes();
        int limitSize = 1000;
        // Payloads of 1000 bytes or more go out in 1000-byte pieces under action + "2". For 2500
        // bytes that is two full pieces and a final 500-byte piece. For exactly 2000 bytes it is
        // two full pieces followed by an empty message under action + "3". A payload of exactly
        // 1000 bytes is also split, as one piece plus the "3" message. A piece ends a few bytes
        // early rather than split a multi-byte character.
        if ( Json.length >= limitSize )
        {
            String chunkAction = action + "2";

            //패킷 사이즈
            int nLen = Json.length;

            //버퍼 생성
            byte[] buffer = new byte[limitSize];

            //버퍼 인덱스
            int nIdx =0;
            // Runs while at least one full piece of 1000 bytes remains; the shorter tail is
            // handled after the loop.
            while (nLen >= limitSize)
            {
                // The test (byte & 0xC0) == 0x80 matches a UTF-8 continuation byte (10xxxxxx), so
                // nCut backs up until the next piece begins on a character's first byte; the nCut
                // < nLen guard skips the test when the piece reaches the end of the payload
                // exactly.
                int nCut = limitSize;
                while (nCut < nLen && (Json[nIdx + nCut] & 0xC0) == 0x80) nCut--;

                //데이터 복제
                System.arraycopy(Json, nIdx, buffer, 0, nCut);

                //인덱스
                nIdx += nCut;

                //사이즈
                nLen -= nCut;

                //메세지 보냄
                UnityPlayer.UnitySendMessage(target, chunkAction, new String(buffer, 0, nCut));
            }

            //남은사이즈
            if(nLen > 0)
            {
                // The tail gets its own exact-size array so no leftover bytes from the shared
                // buffer are decoded.
                byte[] buffer_last = new byte[nLen];

                System.arraycopy(Json, nIdx, buffer_last, 0, nLen);

                UnityPlayer.UnitySendMessage(target, chunkAction, new String(buffer_last));
            }
            else
            {
                // An empty message under action + "3" is sent only when the pieces used up the
                // whole payload.
                action+= "3";
                UnityPlayer.UnitySendMessage(target, action, "");
            }
        }
         else {
             // Payloads under 1000 bytes go out unchanged under the base action name.
             UnityPlayer.UnitySendMessage(target, action, message);
        }
    }

    /**
     * Produces {"action": action, "result": {...}}; a null result leaves the "result" key out.
     */
    public void sendSuccessJson(String action, JSONObject result) {

        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put(AppStringKey.action, action);
            if (result != null)
                sendJson.put(AppStringKey.result, result);
            sendMessage(targetGameObject, targetResponseMethod, sendJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same envelope as sendSuccessJson, but the result is a plain string value instead of a nested
     * object.
     */
    public void sendSuccess(String action, String result) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put(AppStringKey.action, action);
            if (result != null)
                sendJson.put(AppStringKey.result, result);
            sendMessage(targetGameObject, targetResponseMethod, sendJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Error envelope {"action": action, "error": {...}} sent to the error method; a null error
     * omits the key.
     */
    public void sendErrorJson(String action, JSONObject error) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put(AppStringKey.action, action);
            if (error != null)
                sendJson.put(AppStringKey.error, error);
            sendMessage(targetGameObject, targetErrorMethod, sendJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * String form of sendErrorJson.
     */
    public void sendError(String action, String error) {
        JSONObject sendJson = new JSONObject();
        try {
            sendJson.put(AppStringKey.action, action);
            if (error != null)
                sendJson.put(AppStringKey.error, error);
            sendMessage(targetGameObject, targetErrorMethod, sendJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 함수 구분
     */
    protected void process(Activity activity, JSONObject sendJson) throws Exception {
        // getString throws JSONException when "action" is absent, which execute catches; an action
        // matching no branch gets no reply.
        String action = sendJson.getString(AppStringKey.action);
        if (action.equals(AppStringKey.Action.NativeInit)) {

            String strGallaryPath = null;
            // The uri field is optional for NativeInit; when absent the folder name stays
            // unchanged.
            if(sendJson.has(AppStringKey.uri))
            {
                strGallaryPath = sendJson.getString(AppStringKey.uri);
                Log.d("unity", "strGallaryPath is " + strGallaryPath);
            }
            NativeInit(strGallaryPath);

        } else if (action.equals(AppStringKey.Action.Login)) {
            LoginProcess(sendJson.getString(AppStringKey.userKey));
        } else if (action.equals(AppStringKey.Action.SharePicture)) {
            SharePicProcess(sendJson.getString(AppStringKey.uri));
        } else if (action.equals(AppStringKey.Action.ShareMovie)) {
            ShareMovieProcess(sendJson.getString(AppStringKey.uri));
        } else if (action.equals(AppStringKey.Action.RefreshPic)) {
            RefreshPicProcess(sendJson.getString(AppStringKey.uri));
        } else if (action.equals(AppStringKey.Action.FreeSpaceCheck)) {
            FreeSpaceCheckProcess();
        } else if (action.equals(AppStringKey.Action.Toast)) {
            // param2 is parsed as the Toast duration; a non-numeric value throws
            // NumberFormatException, caught by execute.
            ToastProcess(sendJson.getString(AppStringKey.param1), Integer.parseInt(sendJson.getString(AppStringKey.param2)));
        } else if (action.equals(AppStringKey.Action.ScreenShot)) {
            Log.d("unity", "ScreenShot");
            String strScreenShotPath = sendJson.getString(AppStringKey.uri);
            Log.d("Native", strScreenShotPath);
            // MainActivity writes the capture using the current gallery path, which is null before
            // the permission-array check has succeeded.
            if (m_mainActivity.ScreenShot(m_strGalleryPath, strScreenShotPath)) {
                sendSuccess(AppStringKey.Action.ScreenShot, null);
            }
            else
            {
                sendError(AppStringKey.Action.ScreenShot, null);
            }
        } else if (action.equals(AppStringKey.Action.RecordingStart)) {
            Log.d("unity", "RecordingStart");
            // source is passed as the record size and param1 as the minimum megabytes, both as
            // decimal strings.
            RecordingStartProcess(sendJson.getString(AppStringKey.uri), Integer.parseInt(sendJson.getString(AppStringKey.source)), Integer.parseInt(sendJson.getString(AppStringKey.param1)));
        } else if (action.equals(AppStringKey.Action.RecordingStop)) {
            RecordingStopProcess();
        } else if(action.equals(AppStringKey.Action.VoiceInputStart)) {
            VoiceInputProcessStart();
        } else if(action.equals(AppStringKey.Action.VoiceInputStop)) {
            VoiceInputProcessStop();
        } else if(action.equals(AppStringKey.Action.PermissionRequest)) {
            PermissionRequestProcess(sendJson.getString(AppStringKey.param1));
        } else if(action.equals(AppStringKey.Action.PermissionRequestAR)) {
            // Set before the check, so it is true even when the permissions turn out to be granted
            // already.
            ms_bPermissionCheckArray = true;
            PermissionRequestArrayProcess(sendJson.getJSONArray(AppStringKey.param1));
        } else if(action.equals(AppStringKey.Action.PermissionSettingOpen)) {
            PermissionSettingOpenProcess();
        } else if(action.equals(AppStringKey.Action.Gallery)) {
            GalleryProcess();
        } else if(action.equals(AppStringKey.Action.KillProcess)) {
            // Sends the task to the back, then kills this process; no reply is sent.
            m_mainActivity.moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        else if(action.equals(AppStringKey.Action.ReqGallaryPath)) {
            ReqGallaryPathProcess();
        }
    }

    void ReqGallaryPathProcess()
    {
        try {
            // JSONObject.put with a null value removes the key, so while the gallery path is null
            // the reply carries no "param1".
            sendSuccessJson(AppStringKey.Action.ReqGallaryPath, new JSONObject().put(AppStringKey.param1, m_strGalleryPath));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 사용자 아이디 연동
     * @param UUID
     */
    void LoginProcess(String UUID) {
        // Stored as given and acknowledged at once; there is no validation.
        m_strUserKey = UUID;
        sendSuccess(AppStringKey.Action.Login, null);
    }

    /**
     * 미디어 루트 경로 이름 설정 후 갤러리 경로 전달
     * @param gallaryPath 미디어 루트 경로 이름
     */
    public void NativeInit(String gallaryPath) {
        // Only the folder name changes here; an already computed m_strGalleryPath is not rebuilt
        // until CreateMediaRootDir runs again.
        if( gallaryPath != null && !gallaryPath.isEmpty() )
            ms_mediaRootPathName = gallaryPath;

        JSONObject jsonObject = new JSONObject();
        try {
            // Reports the current gallery path, so "param1" is missing if CreateMediaRootDir has
            // not yet run.
            jsonObject.put(AppStringKey.param1, m_strGalleryPath);
            sendSuccessJson(AppStringKey.Action.NativeInit, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a send intent straight away, with no chooser; a missing handler makes startActivity
     * throw, which execute catches.
     */
    void SharePicProcess(String param)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(param));
        intent.setType("image/jpeg");
        m_mainActivity.startActivity(intent);
    }

    /**
     * Same as SharePicProcess but with a video MIME type.
     */
    void ShareMovieProcess(String param)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(param));
        intent.setType("video/*");
        m_mainActivity.startActivity(intent);
    }

    /**
     * Captures the window's decor view through its drawing cache and writes it as a PNG at quality
     * 100 under the external storage root with the given name.
     */
    void ScreenShotProcess(String param)
    {
        View view = m_mainActivity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);

        Bitmap bitmap = view.getDrawingCache();
        File file = new File(Environment.getExternalStorageDirectory(), param);
        try {
            file.createNewFile();
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.d("Native", e.toString());
            e.printStackTrace();
        }
        // Turns the drawing cache off again so the view does not keep the bitmap cached.
        view.setDrawingCacheEnabled(false);
    }

    /**
     * Hands the buffer to MainActivity unchanged.
     */
    public void SaveFileBuffer(String _directory, String _path, String _name, byte[] _buffer)
    {
        m_mainActivity.ImageFileWriteNative(_directory, _path, _name, _buffer);
    }

    void FreeSpaceCheckProcess()
    {
        long lSize = GetAvailableInternalMemorySize();
        // 419430400 = 400 × 1024 × 1024 bytes; exactly 400 MiB free counts as an error.
        if(lSize > 419430400) //400메가 초과인 경우
        {
            sendSuccess(AppStringKey.Action.FreeSpaceCheck, null);
        }
        else
        {
            sendError(AppStringKey.Action.FreeSpaceCheck, null);
        }
    }

    void ToastProcess(final String strString, final int iLong)
    {
        // Toasts must be shown from a thread with a Looper, so the call is posted to the UI
        // thread; iLong is the Toast duration, where 0 is short and 1 is long.
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(m_mainActivity.getApplicationContext(), strString, iLong).show();
            }
        });
    }

    void RecordingStartProcess(String strUrl, int _nRecordSize, int _nMinMegaByte)
    {
        // Passes the gallery path along with the requested URL and limits; MainActivity decides
        // whether to start.
        m_mainActivity.CheckScreenRecorder(m_strGalleryPath, strUrl, _nRecordSize , _nMinMegaByte);
    }

    void RecordingStopProcess()
    {
        m_mainActivity.stopScreenRecord();
    }

    void VoiceInputProcessStart() {
        Log.d("voice", "VoiceInputStart");
        m_mainActivity.startVoiceInput();
    }

    void VoiceInputProcessStop() {
        Log.d("voice", "VoiceInputStop");
        m_mainActivity.stopVoiceInput();
    }

    void PermissionRequestProcess(String _permission)
    {
        // When the permission is missing a request is made with code 0 and no reply is sent here;
        // the outcome arrives through the activity's permission callback.
        if ( hasPermission(_permission) == false )
        {
            m_mainActivity.requestPermissions(new String[]{_permission}, 0);
        }
        else {
            sendSuccess(AppStringKey.Action.PermissionRequest, null);
        }
    }

    /**
     * Builds the full permission list even when only some are missing, so the system request
     * covers all of them. An empty array counts as all granted and takes the success path.
     */
    void PermissionRequestArrayProcess(JSONArray _permissionArray)
    {
        ms_lPermissionErrorTimer = System.currentTimeMillis();
        boolean bPermission = false;
        String[] strArray = new String[_permissionArray.length()];
        try {
            for (int i = 0; i < _permissionArray.length(); i++)
            {
                String permission = _permissionArray.getString(i);
                if (hasPermission(permission) == false)
                {
                    bPermission = true;
                }

                strArray[i] = permission;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // All granted: the media directory is set up and the activity initialised before Unity is
        // told, so the gallery path is ready when the reply arrives.
        if(bPermission == false)
        {
            CreateMediaRootDir();
            m_mainActivity.Init();
            sendSuccess(AppStringKey.Action.PermissionRequestAR, null);
        }
        else {
            // Both branches use request code 99; below API 33 the activity method is called
            // directly, from 33 on the ActivityCompat helper.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                m_mainActivity.requestPermissions(strArray, 99);
            } else {
                // TIRAMISU (33) or later
                ActivityCompat.requestPermissions(m_mainActivity,strArray, 99);
            }
        }
    }

    boolean hasPermission(String _permission)
    {
        // Checks whether this process (or an IPC caller) holds the permission.
        return getApplicationContext().checkCallingOrSelfPermission(_permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Context getApplicationContext()
    {
        return m_mainActivity.getApplicationContext();
    }

    void PermissionSettingOpenProcess()
    {
        m_mainActivity.GoPermissionSetting();
    }

    /**
     * Total bytes of the data partition, block count times block size computed as a long product.
     */
    private static long GetTotalInternalMemorySize()
    {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Returns bytes, the available block count times the block size.
     */
    private static long GetAvailableInternalMemorySize()
    {
        // For example 1,000,000 available blocks of 4096 bytes give 4,096,000,000 bytes.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public void RefreshPicProcess( String param ) {
        if(param == null)
        {
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + m_strGalleryPath));
            m_mainActivity.sendBroadcast(intent);
        }
        else {
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + param));
            m_mainActivity.sendBroadcast(intent);
        }
    }

    void GalleryProcess() {
        Log.d("Unity", "call gallery / sdk : " + Build.VERSION.SDK_INT);

        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            Intent intent = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, android.provider.MediaStore.Images.Media.CONTENT_TYPE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            m_mainActivity.startActivity(intent);
        }
        else
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType("image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            m_mainActivity.startActivity(intent);
        }

    }

    /**
     * Tries to open a quick view of images using the gallery path as the URI.
     */
    void GalleryProcess2() {
        Log.d("Unity", "call gallery2");
        Uri uri = Uri.parse(m_strGalleryPath);
        Intent intent = new Intent(Intent.ACTION_QUICK_VIEW, uri);
        intent.setAction(Intent.ACTION_QUICK_VIEW);
        intent.setType("image/*");
        m_mainActivity.startActivity(intent);
    }
}
