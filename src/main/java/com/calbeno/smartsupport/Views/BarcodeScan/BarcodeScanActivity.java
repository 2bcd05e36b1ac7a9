/*
 * Runs the back camera through a barcode detector into a SurfaceView, with a marker overlay drawn
 * on top. The first detected barcode whose box passes the marker's intersection test stops the
 * camera. Its display value is then sent to WarrantyDisplayActivity as "barcodeval", and this
 * activity finishes. The camera starts when the surface is created, or after the permission result
 * if the camera permission was missing. Tapping the preview sets a one-time focus area, and the
 * status text switches to a "still searching" message 3 seconds after resume and after each
 * detection batch.
 */
package com.calbeno.smartsupport.Views.BarcodeScan;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupportApplication;
import com.calbeno.smartsupport.Views.BarcodeMarkerView;
import com.calbeno.smartsupport.Views.Warranty.WarrantyDisplayActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BarcodeScanActivity extends ActivityBase
{
    /**
     * Request code sent with the camera permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 901;

    /**
     * Side length of the tap focus square in Camera.Area coordinates, which run from -1000 to 1000
     * on each axis.
     */
    private static final int FOCUS_AREA_SIZE = 300;

    /**
     * Set once a matching barcode is found. Detection runnables already queued on the UI thread
     * then return at once, so only one warranty screen is launched.
     */
    private boolean isNavigating = false;

    private BarcodeMarkerView barcodeMarker;
    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;
    private TextView barcodeInfo;
    private SurfaceView cameraView;
    /**
     * Kept so the anonymous callbacks can pass this activity as a Context and as the permission
     * request target.
     */
    private Activity activity;

    private boolean isFlashOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan);

        activity = this;

        Context appContext = SmartSupportApplication.getGlobalContext();

        // The detector and camera source are built with the application context. The camera starts
        // with continuous-picture focus and the flash off, which matches isFlashOn's initial
        // false.
        barcodeDetector = new BarcodeDetector.Builder(appContext)
                .build();
        cameraSource = new CameraSource.Builder(appContext, barcodeDetector)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
                .build();

        // The full-screen marker overlay is added over the inflated layout. Its doesRectIntersect
        // decides which detections count.
        barcodeMarker = new BarcodeMarkerView(this);
        addContentView(barcodeMarker, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        cameraView = findViewById(R.id.camera_view);
        barcodeInfo = findViewById(R.id.code_info);

        setupFlashToggle();

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                barcodeInfo.setText(getString(R.string.still_searching));
                barcodeInfo.setBackgroundColor(getResources().getColor(R.color.colorBorderBottom));
            }
        }, 3000);

        cameraView.getHolder().addCallback(new SurfaceHolder.Callback()
        {
            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
                // The camera can only start once a surface holder exists, so the permission check
                // happens here. When permission is missing, onRequestPermissionsResult starts the
                // camera instead.
                if(ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    // The result arrives in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                }
                else
                {
                    try
                    {
                        cameraSource.start(cameraView.getHolder());
                    }
                    catch(IOException ie)
                    {
                    }
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
                // The camera is stopped whenever the surface goes away. surfaceCreated starts it
                // again when a new surface appears.
                cameraSource.stop();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {

            }
        });

        cameraView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only ACTION_DOWN triggers focus. Returning true consumes the gesture, so the
                // rest of its events also reach this listener.
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    focusOnTouch(event);
                }
                return true;
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>()
        {
            @Override
            public void release()
            {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections)
            {
                // This processor is called off the main thread. The work is posted to barcodeInfo
                // so the views and isNavigating are touched on the UI thread.
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if(barcodes.size() != 0)
                {
                    barcodeInfo.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(isNavigating)
                                return;

                            Barcode validTag=null;
                            // Now, let's figure out if any of the tag's bounding
                            // box touches the highlighted area...
                            for(int i = 0; i < barcodes.size(); ++i)
                            {
                                Barcode barcode = barcodes.valueAt(i);
                                // Barcodes are tested in SparseArray order against the preview
                                // size. The first one that passes is taken and the loop stops.
                                if(barcodeMarker.doesRectIntersect(barcode.getBoundingBox(), cameraSource.getPreviewSize()))
                                {
                                    isNavigating = true;
                                    validTag = barcode;
                                    break;
                                }
                            }

                            if(validTag != null)
                            {
                                // The camera is stopped before launching so no further frames are
                                // processed while the activity finishes.
                                cameraSource.stop();
                                barcodeInfo.setText(getString(R.string.got_it));
                                barcodeInfo.setBackgroundColor(getResources().getColor(R.color.calbeno_green));

                                Intent warrantyIntent = new Intent(activity, WarrantyDisplayActivity.class);
                                warrantyIntent.putExtra("barcodeval",validTag.displayValue);
                                startActivity(warrantyIntent);
                                finish();
                            }

                            // Scheduled after every posted batch, match or not, and resets the
                            // label to "still searching" 3 seconds later.
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    barcodeInfo.setText(getString(R.string.still_searching));
                                    barcodeInfo.setBackgroundColor(getResources().getColor(R.color.colorBorderBottom));
                                }
                            }, 3000);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch(requestCode)
        {
            case MY_PERMISSIONS_REQUEST_CAMERA:
            {
                // Only the camera request code is handled. It checks the current permission state
                // itself rather than reading grantResults.
                if(ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                {
                    try
                    {
                        cameraSource.start(cameraView.getHolder());
                    }
                    catch (IOException ie)
                    {

                    }

                }
                else
                {

                    // On denial a cancelable dialog explains the problem. Scanning then stays off
                    // until the surface is created again, which repeats the permission request.
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Barcode scanner cannot be used without camera access.");
                    builder.setCancelable(true);

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setupFlashToggle()
    {
        final ImageButton flashButton = findViewById(R.id.flash);

        // The flash toggle is hidden on devices without a camera flash feature.
        if(!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))
        {
            flashButton.setVisibility(View.GONE);
        }
        else
        {
            flashButton.setBackgroundResource(R.drawable.flashbutton);

            flashButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Alternates between FLASH_MODE_OFF and FLASH_MODE_TORCH. The button image
                    // swaps with it and isFlashOn records the current mode.
                    if(isFlashOn)
                    {
                        flashButton.setBackgroundResource(R.drawable.flashbutton);
                        cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        isFlashOn = false;
                    }
                    else
                    {
                        flashButton.setBackgroundResource(R.drawable.noflashbutton);
                        cameraSource.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        isFlashOn = true;
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // The detector is released here. Stopping the camera is left to surfaceDestroyed.
        barcodeDetector.release();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        // Each resume resets the label to "searching" and schedules the change to "still
        // searching" 3 seconds later.
        barcodeInfo.setText(getString(R.string.searching_for_barcode));
        barcodeInfo.setBackgroundColor(getResources().getColor(R.color.colorBorderBottom));

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                barcodeInfo.setText(getString(R.string.still_searching));
                barcodeInfo.setBackgroundColor(getResources().getColor(R.color.colorBorderBottom));
            }
        }, 3000);

        super.onResume();
    }

    /**
     * Responsible for handling touch focus
     *
     * @param motionEvent {@link MotionEvent}
     */
    private void focusOnTouch(MotionEvent motionEvent)
    {
        Camera camera = cameraSource.getCamera();
        // getCamera is null when the camera is not running, for example before permission is
        // granted. A tap then does nothing.
        if(camera == null)
        {
            return;
        }

        Camera.Parameters params = camera.getParameters();
        // If focus areas are supported, it switches to auto focus on a square around the tap with
        // weight 800. Otherwise it runs a plain autofocus. Either way the callback restores
        // continuous focus afterwards.
        if(params.getMaxNumFocusAreas() > 0)
        {
            Rect rect = calculateFocusArea(motionEvent.getX(), motionEvent.getY());
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

            List<Camera.Area> meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(rect, 800));

            params.setFocusAreas(meteringAreas);
            camera.setParameters(params);
            camera.autoFocus(mAutoFocusTakePictureCallback);
        }
        else
        {
            camera.autoFocus(mAutoFocusTakePictureCallback);
        }
    }

    /**
     * Calculates the desired focus area
     *
     * @param x {@link Float} x axis
     * @param y {@link Float} y axis
     * @return the desired {@link Rect}
     */
    private Rect calculateFocusArea(float x, float y)
    {
        // Maps a view coordinate to the -1000..1000 camera range, then clamps it. With width 1000
        // and x = 500 the mapped value is 0. The clamp turns that into -150, giving the square
        // -150..150, centred on the tap.
        int left = clamp((int) ((x / cameraView.getWidth()) * 2000 - 1000));
        int top = clamp((int) ((y / cameraView.getHeight()) * 2000 - 1000));
        return new Rect(left, top, left + FOCUS_AREA_SIZE, top + FOCUS_AREA_SIZE);
    }

    /**
     * Returns the clamped desired focus value
     *
     * @param value current focus metering value
     * @return the clamped {@link Integer}
     */
    private int clamp(int value)
    {
        final int paddingIndicator = 150;
        final int focusValueBoundary = 1000;

        // Near the edges the square is pinned instead. A mapped 1000 gives 700, so the square
        // spans 700..1000. A mapped -1000 gives -850, so it spans -850..-550. In range, 150 (half
        // of 300) is subtracted so the square centres on the point.
        if(Math.abs(value) + paddingIndicator > focusValueBoundary)
        {
            return value > 0 ? focusValueBoundary - FOCUS_AREA_SIZE : -(focusValueBoundary - paddingIndicator);
        }
        return value - paddingIndicator;
    }

    /**
     * Runs after each tap autofocus, whether it succeeded or not. It puts the camera back into
     * continuous-picture focus.
     */
    private Camera.AutoFocusCallback mAutoFocusTakePictureCallback = new Camera.AutoFocusCallback()
    {
        @Override
        public void onAutoFocus(boolean success, Camera camera)
        {
            cameraSource.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    };
}
