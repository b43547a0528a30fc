/*
 * The app's host here is Robolectric. This lays the device out as the app expects it (Pictures
 * inside external storage, the camera stand-in's photo, the "ip" setting pointed at the server
 * stand-in on this machine), launches the manifest's launcher activity, and runs the main looper
 * while the app waits on its server. Used by AppStart and the tests.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lanvatro.qleversnapGSM.CameraActivity;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import camera.ShadowDeviceCamera;
import server.SnapServer;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {
    public static final File CONTAINERS = new File("stubs/server/containers.json");
    public static final File PHOTO = new File("stubs/camera/photo.jpg");

    private AppHost() {
    }

    /** Lays out the device and starts the server stand-in on a free port, saving into imageFolder. */
    public static SnapServer prepare(File imageFolder) throws IOException {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ShadowDeviceCamera.setPhoto(PHOTO);
        SnapServer server = new SnapServer(0, CONTAINERS, imageFolder);
        pointAt(server.port());
        return server;
    }

    /** Sets the app's "ip" preference to the server on this machine's port. */
    public static void pointAt(int port) {
        RuntimeEnvironment.getApplication().getSharedPreferences(CameraActivity.MyPREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(CameraActivity.sip, "http://127.0.0.1:" + port + "/api/").commit();
    }

    /**
     * Starts, resumes and shows the activity that the manifest names as the launcher, and runs the
     * app until the camera screen has asked the server for its containers.
     */
    public static Activity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        runUntil(() -> !CameraActivity.progressDialog.isShowing());
        return activity;
    }

    /** Runs the main looper one task at a time until done holds; fails after twenty seconds. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there within twenty seconds");
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }
}
