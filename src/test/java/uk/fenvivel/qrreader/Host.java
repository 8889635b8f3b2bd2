/*
 * Gathers the device setup and driving helpers that the Robolectric tests share. start prepares a
 * test: it wires service binding and a back camera, runs background tasks inline and drops the
 * cached database helper. launch brings an activity through its lifecycle and drains the main
 * looper, as most helpers do after acting. scan and frame turn text into a camera preview frame,
 * so the app's own decoding path handles it. The rest read views, started intents and context menu
 * choices.
 */
package uk.fenvivel.qrreader;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.b.DatabaseHelper;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import uk.fenvivel.qrreader.service.BackgroundTaskService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a test run: what the device and Android would give the app.
 */
final class Host {
    private Host() {
    }

    /**
     * The device: bindService reaches BackgroundTaskService, and there is one back camera.
     */
    static void device() {
        Application app = RuntimeEnvironment.getApplication();
        // Binding to BackgroundTaskService returns the binder of a service that Robolectric sets
        // up here, so activities that bind get a working service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundTaskService.class),
                Robolectric.setupService(BackgroundTaskService.class).onBind(null));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing, and it is the only camera the shadow reports.
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * The device, with background tasks run where they are started (their results still arrive
     * through the main looper). The database helper of a finished test is let go, so each test
     * starts with an empty store.
     */
    static void start() {
        device();
        // Runnable::run executes each AsyncTask body on the calling thread, but its result is
        // still posted to the main looper, which is why callers idle after acting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Without this, the static instance from the previous test would be reused.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible. The
        // idle then drains whatever those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs the activity that the given one started last.
     */
    static Activity follow(Activity from) {
        // Takes the oldest started intent from the shadow's queue, so a later started() call sees
        // the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class is resolved from the intent's component name, and a missing class fails
            // the test as an AssertionError.
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The intent that QRTabActivity gives the tab with this tag.
     */
    static Intent tab(String tag) {
        // Each call launches a new QRTabActivity and takes the content intent exactly as its tab
        // spec was built.
        QRTabActivity tabs = launch(QRTabActivity.class, new Intent());
        return shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    static Intent started(Activity from) {
        // Removes and returns the oldest started intent not yet taken.
        return shadowOf(from).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper until the condition holds; image downloads run on their own threads.
     */
    static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds. Each pass drains the main looper so that results posted from
        // worker threads are delivered, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Shows the code to the camera of a new scan screen; returns what the screen started.
     */
    static Intent scan(String text, BarcodeFormat format) throws Exception {
        CaptureActivity capture = launch(CaptureActivity.class, new Intent());
        // Reads the activity's private camera field, then pushes the frame through its preview
        // callback as if the camera had delivered it.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frame(camera, text, format));
        // Decoding the frame leads the scan screen to start another activity, and that intent is
        // returned.
        return started(capture);
    }

    static Result scanResult(String text, BarcodeFormat format, long timestamp) {
        return new Result(text, null, null, format, timestamp);
    }

    /**
     * An NV21 preview frame of the camera's size showing the code.
     */
    static byte[] frame(Camera camera, String text, BarcodeFormat format) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luminance plane followed by interleaved chroma at a quarter of
        // the size, hence width*height*3/2. A 640x480 preview needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luminance starts white and chroma is set to the neutral 128, so the frame is plain white
        // until modules are drawn.
        java.util.Arrays.fill(frame, (byte) 255);
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // A null text gives a blank frame with no code.
        if (text != null) {
            // The code is fitted to three quarters of the frame on each axis, which leaves a white
            // margin. For 640x480 the target is 480x360, and a code of that size starts at left =
            // (640 - 480) / 2 = 80.
            BitMatrix code = new MultiFormatWriter().encode(text, format, size.width * 3 / 4, size.height * 3 / 4);
            int left = (size.width - code.getWidth()) / 2;
            int top = (size.height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Dark modules set luminance bytes to 0 at (top + y) * width + left + x.
                        // Only the luminance plane is written.
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View row(AdapterView<?> list, int position) {
        // Builds a new row view on each call with no recycled view, so it shows the adapter's
        // current data. It is not the view on screen.
        return ((ListAdapter) list.getAdapter()).getView(position, null, list);
    }

    /**
     * A context menu item chosen on a list row.
     */
    static RoboMenuItem contextItem(int id, AdapterView<?> list, int position) {
        // The position serves as both position and id, and the target view is null, so handlers
        // can rely only on these two.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        // Overriding getMenuInfo lets onContextItemSelected read the row position as it would
        // after a real long press.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }
}
