/*
 * Stand-in for the end of the app's process: a Robolectric runner under which the app's calls of
 * Runtime.exit (Feelif.triggerRebirth ends the process once its restart is scheduled) throw
 * ProcessExit instead of ending the JVM that runs the tests. As on a device, nothing after the
 * call runs; the test catches ProcessExit and reads the status the app exited with.
 */
package si.meldefen.feelif.stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import si.meldefen.feelif.feeliflib.Feelif;

public class ProcessExitRunner extends RobolectricTestRunner {

    /** Thrown where the app ended its process. */
    public static class ProcessExit extends Error {
        public final int status;

        public ProcessExit(int status) {
            super("Runtime.exit(" + status + ")");
            this.status = status;
        }
    }

    public ProcessExitRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new RuntimeExitInterceptor());
        return interceptors;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Calls are intercepted only in instrumented classes: Feelif is made one (it calls
        // Runtime.exit). One ProcessExit class serves the runner and the test in the sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass(Feelif.class.getName())
                .doNotAcquireClass(ProcessExit.class)
                .build();
    }

    /** Robolectric makes its own instance of it, by its no-argument constructor. */
    public static class RuntimeExitInterceptor extends Interceptor {
        public RuntimeExitInterceptor() {
            super(new MethodRef(Runtime.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature methodSignature) {
            return (theClass, runtime, params) -> exit(runtime, (Integer) params[0]);
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            return MethodHandles.lookup().findStatic(RuntimeExitInterceptor.class, "exit",
                    MethodType.methodType(Object.class, Object.class, int.class)).asType(type);
        }

        private static Object exit(Object runtime, int status) {
            throw new ProcessExit(status);
        }
    }
}
