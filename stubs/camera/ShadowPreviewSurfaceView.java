/*
 * Stand-in for the camera preview surface under Robolectric: the holder has a Surface, and when the
 * view is attached to its window (the preview is shown) the holder's callbacks get surfaceCreated
 * and surfaceChanged, as on a device. Installed by robolectric.properties.
 */
package camera;

import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowPreviewSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final PreviewHolder holder = new PreviewHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
    }

    static class PreviewHolder extends FakeSurfaceHolder {
        private final Surface surface = new Surface();

        @Override
        public Surface getSurface() {
            return surface;
        }
    }
}
