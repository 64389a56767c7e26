package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the device's EGL (test class path only): Robolectric has no EGL, so this class
 * shadows the framework one and hands out an EGL10 that accepts every call. Nothing is drawn.
 */
public abstract class EGLContext {

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] { EGL10.class }, (proxy, method, args) -> {
                // eglChooseConfig only sets num_config to 1 and leaves configs empty, and boolean
                // calls always succeed, unlike real EGL.
                if (method.getName().equals("eglChooseConfig") && args != null && args[4] instanceof int[]) {
                    ((int[]) args[4])[0] = 1;
                }
                return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
