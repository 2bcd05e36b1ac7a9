/*
 * The Builder sets the facing, focus and flash choices. start opens the first camera with that
 * facing, applies whichever modes it supports, records the preview size, and starts a preview
 * whose frames each become a Frame for the detector. stop releases the camera so that start can
 * open it again. Focus and flash changes go to an open camera at once; otherwise they are kept for
 * the next start.
 */
package com.calbeno.smartsupport.Views.BarcodeScan;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/*
Drives the device camera for the barcode scanner: shows its preview on a surface and hands each
preview frame to the detector
 */

public class CameraSource {

    private final Detector<?> detector;
    /**
     * Defaults to 0, the back-facing constant, when setFacing is never called.
     */
    private int facing;
    /**
     * A null mode leaves the camera's own setting in place.
     */
    private String focusMode;
    private String flashMode;

    private Camera camera;
    private Size previewSize;
    /**
     * Counts frames across restarts and is never reset.
     */
    private int frameId = 0;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public static class Builder {

        private final CameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(detector);
        }

        //  One of Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT
        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public Builder setFocusMode(String focusMode) {
            cameraSource.focusMode = focusMode;
            return this;
        }

        public Builder setFlashMode(String flashMode) {
            cameraSource.flashMode = flashMode;
            return this;
        }

        /**
         * Returns the same instance the builder has been filling, not a copy.
         */
        public CameraSource build() {
            return cameraSource;
        }
    }

    //  Opens the camera facing the chosen way and starts its preview on the holder
    public void start(SurfaceHolder holder) throws IOException {
        // A second start while the camera is open does nothing, and the new holder is ignored.
        if (camera != null) {
            return;
        }
        // When no camera has the wanted facing, findCameraId throws an IOException before anything
        // opens.
        camera = Camera.open(findCameraId());
        Camera.Parameters parameters = camera.getParameters();
        apply(parameters);
        camera.setParameters(parameters);
        // The size is read back after the parameters are set, because that is the size frames
        // arrive in, and the callback passes it on as each frame's width and height.
        Camera.Size size = parameters.getPreviewSize();
        previewSize = new Size(size.width, size.height);

        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Each preview buffer is wrapped, not copied, and labelled NV21, the camera's
                // default preview format, with a rising id and an elapsed-real-time timestamp.
                detector.receiveFrame(new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), previewSize.getWidth(), previewSize.getHeight(), ImageFormat.NV21)
                        .setId(frameId++)
                        .setTimestampMillis(SystemClock.elapsedRealtime())
                        .build());
            }
        });
        camera.startPreview();
    }

    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            // The callback is cleared before release so no frame reaches the detector afterwards;
            // camera is set to null so start can reopen it.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Stays null until the first start and keeps its last value after stop.
     */
    public Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Null before start and after stop.
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * The change applies to a running camera at once; otherwise the next start applies it.
     */
    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
        updateParameters();
    }

    public void setFlashMode(String flashMode) {
        this.flashMode = flashMode;
        updateParameters();
    }

    private void updateParameters() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            apply(parameters);
            camera.setParameters(parameters);
        }
    }

    //  Modes the camera does not support are left as they are
    private void apply(Camera.Parameters parameters) {
        if (isSupported(parameters.getSupportedFocusModes(), focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (isSupported(parameters.getSupportedFlashModes(), flashMode)) {
            parameters.setFlashMode(flashMode);
        }
    }

    private static boolean isSupported(List<String> modes, String mode) {
        // A null mode counts as unsupported, and so does a null list, which getSupportedFlashModes
        // returns on a camera without flash.
        return mode != null && modes != null && modes.contains(mode);
    }

    private int findCameraId() throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The lowest-numbered camera with the wanted facing is chosen.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        throw new IOException("No camera with facing " + facing);
    }
}
