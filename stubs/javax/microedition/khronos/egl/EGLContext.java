// Stand-in for the device's EGL entry point (javax.microedition.khronos.egl.EGLContext), which
// reaches native EGL: under Robolectric there is no GPU, so getEGL() gives an EGL10 that answers
// every call with a plain default (false, 0, null) but reports one config, so libGDX takes GLES 2.0.
package javax.microedition.khronos.egl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("eglChooseConfig")) {
                        // One matching config: the fifth argument is num_config.
                        ((int[]) args[4])[0] = 1;
                        return true;
                    }
                    Class<?> type = method.getReturnType();
                    // Boxed defaults, because a proxy returning null for a primitive type throws
                    // on unboxing.
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0 : null;
                }
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
