package device;

import android.app.ActivityOptions;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.RemoteException;

/**
 * Stand-in for the system's screen-capture grant, the IMediaProjection binder that the consent
 * screen hands back under MediaProjectionManager.EXTRA_MEDIA_PROJECTION. The system can't run
 * here: this grant allows video and audio, and tells its callbacks when it is stopped.
 */
public class ScreenCaptureGrant extends IMediaProjection.Stub {
    private final java.util.List<IMediaProjectionCallback> callbacks = new java.util.ArrayList<>();
    private boolean started;
    private boolean stopped;
    private ActivityOptions.LaunchCookie launchCookie;
    private int taskId = -1;

    @Override
    public void start(IMediaProjectionCallback callback) {
        started = true;
        callbacks.add(callback);
    }

    @Override
    public void stop() throws RemoteException {
        stopped = true;
        for (IMediaProjectionCallback callback : new java.util.ArrayList<>(callbacks))
            callback.onStop();
    }

    @Override
    public boolean canProjectAudio() {
        return true;
    }

    @Override
    public boolean canProjectVideo() {
        return true;
    }

    @Override
    public boolean canProjectSecureVideo() {
        return false;
    }

    @Override
    public int applyVirtualDisplayFlags(int flags) {
        // Gives the flags back unchanged in this stub, whereas the system's grant adjusts them for
        // its projection type before the virtual display is made.
        return flags;
    }

    @Override
    public void registerCallback(IMediaProjectionCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void unregisterCallback(IMediaProjectionCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public ActivityOptions.LaunchCookie getLaunchCookie() {
        return launchCookie;
    }

    @Override
    public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {
        launchCookie = cookie;
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    @Override
    public void setTaskId(int id) {
        taskId = id;
    }

    @Override
    public boolean isValid() {
        return started && !stopped;
    }

    /**
     * Does nothing in this stub, while the system's grant keeps the ID of the display it was used
     * for.
     */
    @Override
    public void notifyVirtualDisplayCreated(int displayId) {
    }
}
