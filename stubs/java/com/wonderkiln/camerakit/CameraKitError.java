// Stand-in for the CameraKit camera view library (com.wonderkiln.camerakit), which no registry serves: a plain
// replacement so the app's code runs. An error of a CameraView, with its message.
package com.wonderkiln.camerakit;

public class CameraKitError extends CameraKitEvent {
    private final String message;

    CameraKitError(String message) {
        super("CameraError");
        this.message = message;
    }

    @Override
    public String toString() {
        return "CameraKitError{" + message + "}";
    }
}
