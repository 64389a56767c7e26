package device;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import android.opengl.GLES20;

/**
 * Stand-in for the device's GPU (test class path only): answers the few GLES 2.0 queries libGDX
 * makes, so shaders "compile" and textures get names; every other call does nothing.
 */
@Implements(GLES20.class)
public class ShadowGLES20Device extends ShadowGLES20 {

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES20.GL_EXTENSIONS ? "" : "OpenGL ES 2.0";
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        // Any shader query reads 1, so every compile reports success, unlike a real GPU.
        params.put(params.position(), 1);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), pname == GLES20.GL_LINK_STATUS ? 1 : 0);
    }
}
