/*
 * Runs each job Unity can ask of MainActivity once, mostly through JobTestBase.send, which lets
 * UnityExample grant every request, start every service and feed back every activity result. Each
 * test then checks the reply line UnityPlayer printed or what the job left on the device: a
 * started intent, a broadcast, a toast, or a file under external storage where MediaStoreProvider
 * keeps its entries.
 */
package com.branevik.androidconnector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

/**
 * One test a job, each through the call that Unity makes.
 */
public class ConnectorJobsTest extends JobTestBase {

    /**
     * A content Uri passed as the message's uri and expected back unchanged as the shared stream.
     */
    static final String SHARED = "content://media/external/images/media/7";

    /**
     * Resolves a relative path such as Pictures/pics/shot.jpg against the external storage root.
     */
    File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    @Test
    public void launchHoldsActivityAndRecognizerWithVoiceListener() {
        // AppConnector is a singleton that must share the activity's application context.
        assertSame(activity.getApplicationContext(), AppConnector.getInstance().getApplicationContext());
        // The recognizer must be the one Robolectric last saw created.
        assertSame(ShadowSpeechRecognizer.getLatestSpeechRecognizer(), activity.m_recognizer);
        assertTrue(activity.m_voiceListener instanceof VoiceInputListener);
    }

    @Test
    public void nativeInitKeepsFolderNameAndSendsGalleryPath() throws Exception {
        send("{\"action\":\"NativeInit\",\"uri\":\"pics\"}");
        assertEquals("pics", AppConnector.ms_mediaRootPathName);
        // Before permissions are granted, the gallery path may still be null, and then the reply's
        // result is an empty object instead of carrying param1.
        String path = AppConnector.m_strGalleryPath == null ? "{}" : "{\"param1\":\"" + AppConnector.m_strGalleryPath + "\"}";
        assertEquals("onResonseComplete {\"action\":\"NativeInit\",\"result\":" + path + "}", lastReply());
    }

    @Test
    public void permissionRequestArrayGrantedSetsMediaRootAndInits() {
        // NativeInit must come first: its folder name is what the grant later copies into
        // m_strGalleryPath.
        send("{\"action\":\"NativeInit\",\"uri\":\"album\"}");
        send("{\"action\":\"PermissionRequestAR\",\"param1\":[\"android.permission.RECORD_AUDIO\"]}");
        // The array form asks with request code 99, and the single form below asks with 0.
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("album", AppConnector.m_strGalleryPath);
        assertNotNull(activity.m_projectionManager);
        assertEquals("onResonseComplete {\"action\":\"PermissionRequestAR\"}", lastReply());
    }

    @Test
    public void permissionRequestGrantedAnswersSuccess() {
        send("{\"action\":\"PermissionRequest\",\"param1\":\"android.permission.RECORD_AUDIO\"}");
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("onResonseComplete {\"action\":\"PermissionRequest\"}", lastReply());
    }

    @Test
    public void permissionSettingOpenShowsDetailsAndAnswersOnReturn() {
        // PlayAppConnector is used rather than send, so the settings screen is still queued for
        // peeking; peek leaves it there for answer to return, and only that return brings the
        // reply.
        activity.PlayAppConnector("{\"action\":\"PermissionSettingOpen\"}");
        Intent shown = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shown.getAction());
        assertEquals(Uri.parse("package:com.elmevik.catchtinyping"), shown.getData());
        unity.answer();
        assertEquals("onResonseComplete {\"action\":\"PermissionSettingOpen\"}", lastReply());
    }

    @Test
    public void reqGallaryPathAnswersGalleryPath() {
        initGallery();
        send("{\"action\":\"ReqGallaryPath\"}");
        assertEquals("onResonseComplete {\"action\":\"ReqGallaryPath\",\"result\":{\"param1\":\"pics\"}}", lastReply());
    }

    @Test
    public void loginLinksUserKey() {
        send("{\"action\":\"Login\",\"userKey\":\"u-42\"}");
        assertEquals("u-42", AppConnector.getInstance().m_strUserKey);
        assertEquals("onResonseComplete {\"action\":\"Login\"}", lastReply());
    }

    /**
     * Sends the share action with SHARED and checks that the first started activity is an
     * ACTION_SEND of the given MIME type with SHARED as EXTRA_STREAM.
     */
    void assertShares(String action, String type) {
        send("{\"action\":\"" + action + "\",\"uri\":\"" + SHARED + "\"}");
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(type, shared.getType());
        assertEquals(Uri.parse(SHARED), shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    @Test
    public void sharePictureSendsJpegStream() {
        assertShares("SharePicture", "image/jpeg");
    }

    @Test
    public void shareMovieSendsVideoStream() {
        assertShares("ShareMovie", "video/*");
    }

    @Test
    public void refreshPicBroadcastsScanOfFile() {
        send("{\"action\":\"RefreshPic\",\"uri\":\"/sdcard/Pictures/pics/shot.jpg\"}");
        // The scan is the first broadcast the application sent, and its data is the given path
        // turned into a file Uri.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.parse("file:///sdcard/Pictures/pics/shot.jpg"), scan.getData());
    }

    @Test
    public void freeSpaceCheckSucceedsWithRoomOnDataPartition() {
        // No stats are set here, so this relies on launch having registered the host's real free
        // space, which must be more than the 400 MiB that ConnectorRulesTest shows is refused.
        send("{\"action\":\"FreeSpaceCheck\"}");
        assertEquals("onResonseComplete {\"action\":\"FreeSpaceCheck\"}", lastReply());
    }

    @Test
    public void toastShowsText() {
        send("{\"action\":\"Toast\",\"param1\":\"saved\",\"param2\":\"1\"}");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // param2 "1" becomes the duration, 1, which is Toast.LENGTH_LONG.
        assertEquals(1, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void screenShotSavesWindowImageInGallery() throws Exception {
        initGallery();
        send("{\"action\":\"ScreenShot\",\"uri\":\"shot\"}");
        assertEquals("onResonseComplete {\"action\":\"ScreenShot\"}", lastReply());
        // The uri is the file name; .jpg is added, and the file lands in the gallery folder that
        // initGallery set.
        assertTrue(external("Pictures/pics/shot.jpg").length() > 0);
    }

    @Test
    public void saveFileBufferWritesBytesWithImageType() throws Exception {
        byte[] bytes = {1, 2, 3};
        // Called directly with folder, name, extension and bytes; the file becomes
        // Pictures/pics/photo.png.
        AppConnector.getInstance().SaveFileBuffer("pics", "photo", "png", bytes);
        assertArrayEquals(bytes, Files.readAllBytes(external("Pictures/pics/photo.png").toPath()));
        // The first broadcast carries the new entry's Uri, whose MIME type follows the png
        // extension.
        Uri entry = shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getData();
        assertEquals("image/png", activity.getContentResolver().getType(entry));
    }

    @Test
    public void galleryOpensMediaStoreImages() {
        send("{\"action\":\"Gallery\"}");
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        assertEquals(MediaStore.Images.Media.CONTENT_TYPE, gallery.getType());
    }

    @Test
    public void killProcessMovesTaskBackAndKills() {
        send("{\"action\":\"KillProcess\"}");
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void createFileOpensDocumentPickerForMp4() {
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AMovies");
        // Called directly; folder is the picker's starting place, and the result is expected under
        // CREATE_FILE.
        activity.CreateFile(folder, "clip.mp4");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.CREATE_FILE, picker.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        assertEquals("video/mp4", picker.intent.getType());
        assertEquals("clip.mp4", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(folder, picker.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.class));
    }

    @Test
    public void createFile2LeavesEmptyVideoEntry() {
        // With no content, the entry's file exists with length 0, and it lies under Movies/, not
        // Pictures/.
        activity.CreateFile2("pics", "empty.mp4");
        File entry = external("Movies/pics/empty.mp4");
        assertTrue(entry.isFile());
        assertEquals(0, entry.length());
    }

    @Test
    public void getMovieUriReturnsNewVideoEntry() {
        // Only the entry is made: its type must be video/mp4, and its folder Movies/pics must
        // exist.
        Uri entry = activity.GetMovieURI("pics", "clip.mp4");
        assertEquals("video/mp4", activity.getContentResolver().getType(entry));
        assertTrue(external("Movies/pics").isDirectory());
    }
}
