// Stand-in for the CameraKit camera view library (com.wonderkiln.camerakit), which no registry serves: a plain
// replacement so the app's code runs. A View standing for the camera preview. It keeps whether it is started,
// the facing and permission mode set on it, and its listeners; captureImage() on a started view hands the
// listeners a plain (blank) bitmap the size of the view, or of the screen while the view has no size yet.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends View {
    private static final String TAG = "CameraKitStandIn";

    private final List<CameraKitEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;
    private Integer facing;
    private int permissions;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public void setFacing(Integer facing) {
        this.facing = facing;
    }

    public void addCameraKitListener(CameraKitEventListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        Log.i(TAG, "camera started (facing " + facing + ", permissions " + permissions + ")");
        CameraKitEvent event = new CameraKitEvent("CameraOpened");
        for (CameraKitEventListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        Log.i(TAG, "camera stopped");
        CameraKitEvent event = new CameraKitEvent("CameraStopped");
        for (CameraKitEventListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    public void captureImage() {
        if (!started) {
            final CameraKitError error = new CameraKitError("captureImage while the camera is stopped");
            mainHandler.post(() -> {
                for (CameraKitEventListener listener : listeners) {
                    listener.onError(error);
                }
            });
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        final CameraKitImage image = new CameraKitImage(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        Log.i(TAG, "image captured " + width + "x" + height);
        mainHandler.post(() -> {
            for (CameraKitEventListener listener : listeners) {
                listener.onImage(image);
            }
        });
    }
}
