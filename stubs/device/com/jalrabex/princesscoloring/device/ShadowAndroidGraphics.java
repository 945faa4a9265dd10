// Stand-in for the phone's GL thread: libGDX's AndroidGraphics checks for EGL and hands pause/destroy to
// the GLSurfaceView thread; here there is no EGL and the frame runs on the main thread, which holds the
// GL context of the device's screen (see Device).
package com.jalrabex.princesscoloring.device;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
    @RealObject
    private AndroidGraphics real;

    /**
     * Always true here, where libGDX's AndroidGraphics asks EGL for GLES 2.0 support.
     */
    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    protected void pause() {
        step("pause");
    }

    @Implementation
    protected void destroy() {
        step("destroy");
    }

    private void step(String flag) {
        synchronized (ReflectionHelpers.<Object>getField(real, "synch")) {
            if (flag.equals("pause") && !ReflectionHelpers.<Boolean>getField(real, "running")) return;
            ReflectionHelpers.setField(real, "running", false);
            ReflectionHelpers.setField(real, flag, true);
        }
        real.onDrawFrame(null);
    }
}
