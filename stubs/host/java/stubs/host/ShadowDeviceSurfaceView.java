package stubs.host;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Host part (Robolectric) standing in for the device's window system: a SurfaceView whose surface
 * is created as on a device. Robolectric's own shadow never creates a surface, and its holder has
 * no frame and no Surface. Here the holder's frame is the fixed size set on it (else the view's
 * size), its Surface is a real object, and once the view is attached to a window its callbacks
 * get surfaceCreated and then surfaceChanged, posted to the main thread as a device's first
 * traversal does. Use it with {@code @Config(shadows = ShadowDeviceSurfaceView.class)}.
 */
@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;

    private final DeviceSurfaceHolder holder = new DeviceSurfaceHolder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        view.post(holder::create);
    }

    private class DeviceSurfaceHolder extends FakeSurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(0));
        private int fixedWidth;
        private int fixedHeight;

        @Override
        public void setFixedSize(int width, int height) {
            fixedWidth = width;
            fixedHeight = height;
        }

        @Override
        public Rect getSurfaceFrame() {
            return fixedWidth > 0 ? new Rect(0, 0, fixedWidth, fixedHeight) : new Rect(0, 0, view.getWidth(), view.getHeight());
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        /** A callback may add another one, as PowerEngine does, so each round walks a copy. */
        void create() {
            for (Callback callback : new ArrayList<Callback>(getCallbacks())) {
                callback.surfaceCreated(this);
            }
            Rect frame = getSurfaceFrame();
            // Android also calls surfaceRedrawNeeded on each SurfaceHolder.Callback2 after
            // surfaceChanged; this holder does not.
            for (Callback callback : new ArrayList<Callback>(getCallbacks())) {
                callback.surfaceChanged(this, getRequestedFormat(), frame.width(), frame.height());
            }
        }
    }
}
