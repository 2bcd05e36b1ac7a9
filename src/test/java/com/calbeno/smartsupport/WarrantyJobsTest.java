/*
 * Covers warranty lookup from three entry points: the recent-serials list, the search form and the
 * barcode scanner. It also covers the serial format rules and BarcodeMarkerView's line hit test.
 * Screen flows go through openWarranty and wait with answered, which watches the title until it
 * leaves the searching text. Scanner tests register a back camera and grant the camera permission
 * in openScanner, then start the camera by calling the preview surface callbacks in startCamera.
 * They reach the private cameraSource and detector state by reflection to feed a detection
 * straight to the screen's processor. drawn has to run before any hit test, because the marker
 * learns its line position while drawing.
 */
package com.calbeno.smartsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calbeno.smartsupport.Tasks.SerialNumberObject;
import com.calbeno.smartsupport.Views.BarcodeMarkerView;
import com.calbeno.smartsupport.Views.BarcodeScan.BarcodeScanActivity;
import com.calbeno.smartsupport.Views.BarcodeScan.CameraSource;
import com.calbeno.smartsupport.Views.RMA.RMACreateActivity;
import com.calbeno.smartsupport.Views.Warranty.WarrantyAboutActivity;
import com.calbeno.smartsupport.Views.Warranty.WarrantyDisplayActivity;
import com.calbeno.smartsupport.Views.Warranty.WarrantySearchActivity;
import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** Warranty status, scanning a serial-number barcode; serial and marker-line rules. */
public class WarrantyJobsTest extends AppTestBase {

    @Test
    public void warrantyStatusShowsEachStatusAndOffersCallEmailAndRma() {
        // Telephony support and the call permission are set up so that the call button can start a
        // call intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // A screen whose physical dots per inch differ from its density's, as on most phones
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The list height is expected from density alone, 40 dp per row rounded. For example,
        // density 1.5 gives round(60.0) = 60 px per row, so three rows give 180. Setting a
        // different xdpi catches a height computed from physical dots per inch.
        metrics.xdpi = 2.6f * metrics.densityDpi;
        WarrantyAboutActivity about = openWarranty();
        ListView recent = about.findViewById(R.id.warranty_serialnumber_list_view);
        // The adapter is set once the recent serials arrive.
        waitUntil(() -> recent.getAdapter() != null);
        assertEquals(recent.getCount() * Math.round(40 * metrics.density), recent.getLayoutParams().height);
        int row = -1;
        // All rows are scanned, keeping the last match; row stays -1 when the serial is absent.
        for (int i = 0; i < recent.getCount(); i++) {
            row = "CB-1000-ACT1".equals(recent.getItemAtPosition(i)) ? i : row;
        }
        assertTrue("recent serials lack CB-1000-ACT1", row >= 0);
        // performItemClick with a null view is enough to fire the list's item listener.
        recent.performItemClick(null, row, row);
        WarrantyDisplayActivity active = answered(next(WarrantyDisplayActivity.class));
        assertEquals(active.getString(R.string.warranty_display_found_title), text(active, R.id.warranty_display_title_text));
        assertEquals(active.getString(R.string.warranty_display_found_active_text),
                text(active, R.id.warranty_display_description_text));
        assertEquals("Contract Number: CN-20001", text(active, R.id.warranty_display_contract_number));

        click(active, R.id.warranty_display_call_calbeno);
        // The call goes straight to the support number rather than to a dialler.
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+18005550100", call.getDataString());
        click(active, R.id.warranty_display_email_calbeno);
        // The email button starts a chooser, so the mail intent itself is inside EXTRA_INTENT.
        Intent email = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("support@calbeno.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The RMA button carries the displayed serial into the create form.
        click(active, R.id.warranty_display_serial_number_rma);
        assertEquals("CB-1000-ACT1", text(next(RMACreateActivity.class), R.id.rma_create_serial_number));

        // The about screen is still alive, so it can start the search form after the screens
        // opened above.
        click(about, R.id.warranty_search_fragment_layout);
        WarrantySearchActivity search = next(WarrantySearchActivity.class);
        // Each pair is a serial and its expected description. The serial is also the assertion
        // message, so a failure names it.
        String[][] cases = {{"CB-1000-EXP2", active.getString(R.string.warranty_display_found_expired_text)},
                {"CB-1000-TRM3", active.getString(R.string.warranty_display_found_terminated_text)},
                {"CB-1000-INV4", active.getString(R.string.warranty_display_not_found_text)}};
        for (String[] c : cases) {
            type(search, R.id.warranty_search_serial_number, c[0]);
            click(search, R.id.warranty_search_button);
            WarrantyDisplayActivity display = answered(next(WarrantyDisplayActivity.class));
            assertEquals(c[0], c[1], text(display, R.id.warranty_display_description_text));
        }
    }

    @Test
    public void scannedBarcodeOnMarkerLineOpensItsWarrantyStatus() throws Exception {
        BarcodeScanActivity scan = openScanner();
        CameraSource source = startCamera(scan);
        // Calling the surface callbacks alone is enough to start the preview.
        assertTrue(shadowOf(source.getCamera()).isPreviewing());

        ViewGroup content = scan.findViewById(android.R.id.content);
        // The marker view is the last child of the content view; drawing it once fixes its line.
        drawn((BarcodeMarkerView) content.getChildAt(content.getChildCount() - 1));
        // The box is built in preview coordinates. across is the shorter side and middle is half
        // the longer one, so the box spans 20 units around the middle and runs from a quarter to
        // half of the way across.
        Size preview = source.getPreviewSize();
        int across = Math.min(preview.getWidth(), preview.getHeight());
        int middle = Math.max(preview.getWidth(), preview.getHeight()) / 2;
        Barcode barcode = new Barcode();
        barcode.displayValue = "CB-1000-ACT1";
        barcode.cornerPoints = new Point[] {new Point(across / 4, middle - 10), new Point(across / 2, middle - 10),
                new Point(across / 2, middle + 10), new Point(across / 4, middle + 10)};
        SparseArray<Barcode> detected = new SparseArray<>();
        detected.put(0, barcode);
        // The detection goes straight to the processor the screen registered, bypassing camera
        // frames. Idling the main looper then runs the result the processor posted, which starts
        // the display screen.
        processorOf(ReflectionHelpers.getField(source, "detector"))
                .receiveDetections(new Detector.Detections<>(detected, null, true));
        shadowOf(Looper.getMainLooper()).idle();

        WarrantyDisplayActivity display = answered(next(WarrantyDisplayActivity.class));
        assertEquals("Serial Number: CB-1000-ACT1", text(display, R.id.warranty_display_serial_number));
        assertEquals(display.getString(R.string.warranty_display_found_active_text),
                text(display, R.id.warranty_display_description_text));
        // The scanner finishes itself once a barcode on the line is accepted.
        assertTrue(scan.isFinishing());
    }

    @Test
    public void tapToFocusKeepsItsAreaOnTheCameraAndSetsOnlySupportedAreas() {
        BarcodeScanActivity scan = openScanner();
        SurfaceView surface = scan.findViewById(R.id.camera_view);
        // A tap before the camera has started has to be ignored without throwing.
        tap(surface, 10, 10); // before the camera has started
        Camera camera = startCamera(scan).getCamera();
        Camera.Parameters parameters = camera.getParameters();
        // One focus area is allowed. A tap in the bottom-right corner has to give an area inside
        // the camera's coordinate range, whose upper bound is 1000.
        shadowOf(parameters).setMaxNumFocusAreas(1);
        camera.setParameters(parameters);
        tap(surface, surface.getWidth() - 1, surface.getHeight() - 1);
        Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        assertTrue(area.toString(), area.right <= 1000 && area.bottom <= 1000);

        // A camera with metering areas but no focus areas is only asked to focus.
        parameters = camera.getParameters();
        // Clearing the earlier area means the null check below shows that no area was set by this
        // tap.
        parameters.setFocusAreas(null);
        shadowOf(parameters).setMaxNumFocusAreas(0);
        shadowOf(parameters).setMaxNumMeteringAreas(1);
        camera.setParameters(parameters);
        tap(surface, 10, 10);
        assertNull(camera.getParameters().getFocusAreas());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void activeWarrantyWithoutContractSaysSo() {
        logIn(ACCEPTED_USER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarrantyDisplayActivity.class);
        // The serial is passed in the "sn" extra, skipping the search form.
        WarrantyDisplayActivity display = answered(launch(WarrantyDisplayActivity.class,
                intent.putExtra("sn", "CB-1000-NOC5")));
        assertEquals(display.getString(R.string.warranty_display_found_active_text),
                text(display, R.id.warranty_display_description_text));
        // An active warranty with no contract shows a message in the contract field instead of a
        // number.
        assertEquals(display.getString(R.string.no_contract_number_found),
                text(display, R.id.warranty_display_contract_number));
    }

    @Test
    public void serialNumberMustBeGivenInLettersDigitsAndDashes() {
        WarrantySearchActivity activity = launch(WarrantySearchActivity.class);
        SerialNumberObject blank = new SerialNumberObject(activity, "");
        assertFalse(blank.valid());
        assertEquals(activity.getString(R.string.error_no_serial_number), blank.getErrors());
        // Space and slash are rejected; lower-case letters pass.
        SerialNumberObject badFormat = new SerialNumberObject(activity, "CB 1000/ACT1");
        assertFalse(badFormat.valid());
        assertEquals(activity.getString(R.string.invalid_serial_number_format), badFormat.getErrors());
        SerialNumberObject good = new SerialNumberObject(activity, "cb-1000-act1");
        assertTrue(good.valid());
        assertEquals("", good.getErrors());
    }

    @Test
    public void markerLineHitsOnlyBoxesThatCrossItAfterScalingThePreview() {
        BarcodeMarkerView marker = new BarcodeMarkerView(RuntimeEnvironment.getApplication());
        // Layout gives the view its size, which drawn needs to create its bitmap.
        marker.layout(0, 0, 720, 1280);
        drawn(marker);
        // A 640x360 preview is scaled by 2 onto the 720x1280 view, whose line lies at y 640.
        Size preview = new Size(640, 360);
        // Scaling by 2 maps y 300 to 340 onto 600 to 680, which crosses 640. y 620 to 660 maps
        // onto 1240 to 1320, entirely below the line.
        assertTrue(marker.doesRectIntersect(new Rect(40, 300, 200, 340), preview));
        assertFalse(marker.doesRectIntersect(new Rect(40, 620, 200, 660), preview));
    }

    private static BarcodeScanActivity openScanner() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers one back-facing camera under id 0, so the scanner finds a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(openWarranty(), R.id.warranty_barcode_scan_fragment_layout);
        return next(BarcodeScanActivity.class);
    }

    /** Creates the preview surface, as the screen's window does, which starts the camera. */
    private static CameraSource startCamera(BarcodeScanActivity scan) {
        SurfaceView surface = scan.findViewById(R.id.camera_view);
        // The fake holder never creates a surface itself, so the callbacks the screen registered
        // are called by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // The private field that holds the screen's camera source.
        return ReflectionHelpers.getField(scan, "cameraSource");
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is dispatched; the focus checks rely on the screen reacting to the down
        // event alone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private static WarrantyAboutActivity openWarranty() {
        click(logIn(ACCEPTED_USER), R.id.home_warranty_button);
        return next(WarrantyAboutActivity.class);
    }

    /** Waits until the warranty screen has its answer. */
    private static WarrantyDisplayActivity answered(WarrantyDisplayActivity display) {
        // The searching title is shown first, and any other title means the reply was handled,
        // found or not.
        String searching = display.getString(R.string.searching_for_warranty);
        waitUntil(() -> !text(display, R.id.warranty_display_title_text).equals(searching));
        return display;
    }

    /** Draws the view once, as the screen does, so that it knows where its line is. */
    private static void drawn(View view) {
        // The bitmap is sized from the view, so the view must already be laid out with a non-zero
        // size.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The processor that the scan screen set on its detector. */
    @SuppressWarnings("unchecked")
    private static Detector.Processor<Barcode> processorOf(Detector<?> detector) throws IllegalAccessException {
        // The processor field is found by its type rather than its name. The test fails if
        // Detector declares no such field.
        for (Field field : Detector.class.getDeclaredFields()) {
            if (field.getType() == Detector.Processor.class) {
                field.setAccessible(true);
                return (Detector.Processor<Barcode>) field.get(detector);
            }
        }
        throw new AssertionError("no processor field");
    }
}
