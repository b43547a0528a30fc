/*
 * Stand-in for the camera device under Robolectric: takePicture hands the JPEG callback the bytes
 * of the photo file it is given (after the shutter, on the main looper, as a device does), the
 * parameters report zoom support up to MAX_ZOOM, and while the camera is set busy open throws as a
 * device's does when another app holds it. Installed by robolectric.properties.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowDeviceCamera extends ShadowCamera {
    public static final int MAX_ZOOM = 10;
    private static File photo;
    private static boolean busy;

    @RealObject
    private Camera camera;

    /** The JPEG file that every picture delivers. */
    public static void setPhoto(File jpeg) {
        photo = jpeg;
    }

    /** While busy, another app holds the camera. */
    public static void setBusy(boolean inUse) {
        busy = inUse;
    }

    @Implementation
    protected static Camera open() {
        if (busy) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open();
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("zoom-supported") == null) {
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", MAX_ZOOM);
            parameters.set("zoom", 0);
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               final Camera.PictureCallback jpeg) {
        final byte[] data;
        try {
            data = Files.readAllBytes(photo.toPath());
        } catch (IOException e) {
            throw new RuntimeException("takePicture failed", e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (jpeg != null) {
                    jpeg.onPictureTaken(data, camera);
                }
            }
        });
    }
}
