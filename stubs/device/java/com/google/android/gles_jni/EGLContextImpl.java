package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Stand-in for the device's EGL context (test class path only); it has no GL of its own. */
public class EGLContextImpl extends EGLContext {

    public EGLContextImpl(long handle) {
    }

    @Override
    public GL getGL() {
        // The Android class returns the GLImpl its constructor made; this stub ignores the handle
        // and always gives null.
        return null;
    }
}
