// Stand-in for the device's native EGL context (com.google.android.gles_jni.EGLContextImpl), which
// EGL10 makes its EGL_NO_CONTEXT of: its GL reaches native code, and under Robolectric javax.* (so
// EGL10, and through it this class) loads outside the sandbox. No GPU here, so it holds no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        // Always null here, unlike Android's GL object.
        return null;
    }
}
