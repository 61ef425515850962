/*
 * Stand-in for the OpenGL ES driver under libGDX (there is no GL here), part of the renderer
 * stand-in (RendererStandIn): one java.lang.reflect.Proxy that is both libGDX's GL20 and the GL10
 * that the surface callbacks get. It names what GL creates (textures, buffers, framebuffers,
 * shaders, programs) with fresh numbers, reports every shader compiled and every program linked
 * with no active attributes or uniforms, answers queries with zero or an empty string, and draws
 * nothing.
 */
package si.meldefen.feelif.stubs;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

final class GlStandIn implements InvocationHandler {

    static final Object GL = Proxy.newProxyInstance(GlStandIn.class.getClassLoader(),
            new Class<?>[]{GL20.class, GL10.class}, new GlStandIn());

    private final AtomicInteger names = new AtomicInteger();

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int parameter = (Integer) args[1];
            IntBuffer result = (IntBuffer) args[2];
            boolean count = parameter == GL20.GL_ACTIVE_ATTRIBUTES || parameter == GL20.GL_ACTIVE_UNIFORMS;
            result.put(result.position(), count ? 0 : 1);
        } else if (name.startsWith("glGen") || name.startsWith("glCreate")) {
            if (type == int.class) {
                return names.incrementAndGet();
            }
            IntBuffer result = (IntBuffer) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                result.put(result.position() + i, names.incrementAndGet());
            }
        } else if (method.getDeclaringClass() == Object.class) {
            return name.equals("equals") ? proxy == args[0] : name.equals("hashCode") ? System.identityHashCode(proxy) : "GlStandIn";
        }
        if (type == String.class) {
            return "";
        } else if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        } else if (type == long.class) {
            return 0L;
        }
        return null;
    }
}
