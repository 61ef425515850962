/*
 * Stand-in for the renderer of libGDX's Android backend, the GL thread and its EGL surface, which
 * do not exist here (a Robolectric shadow of AndroidGraphics; GlStandIn is its GL). Once the game's
 * view resumes, the main looper is the frame clock: as soon as the view is attached to its window,
 * the surface is reported with the screen's size (onSurfaceChanged, which runs the game's create
 * and resize), and from then on a frame is drawn every FRAME_MS of the looper's time (onDrawFrame,
 * which runs the game's render and update with that time step); when the view pauses the frames
 * stop. A pause or a destroy of the backend waits for
 * the next frame of the GL thread, so while one waits that frame is drawn from a thread of its own.
 * checkGL20 answers that OpenGL ES 2 is there, as GlStandIn is one.
 */
package si.meldefen.feelif.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL10;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class RendererStandIn {

    /** The time between two frames, in milliseconds of the main looper's clock. */
    public static final int FRAME_MS = 16;

    @RealObject
    private AndroidGraphics graphics;

    private final Handler mainLooper = new Handler(Looper.getMainLooper());
    private boolean surfaceCreated = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            GL10 gl = (GL10) GlStandIn.GL;
            if (!surfaceCreated && graphics.getView().isAttachedToWindow()) {
                surfaceCreated = true;
                graphics.setGL20((GL20) GlStandIn.GL);
                DisplayMetrics screen = graphics.getView().getResources().getDisplayMetrics();
                graphics.onSurfaceChanged(gl, screen.widthPixels, screen.heightPixels);
            } else if (surfaceCreated) {
                graphics.onDrawFrame(gl);
            }
            mainLooper.postDelayed(this, FRAME_MS);
        }
    };

    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    public void onResumeGLSurfaceView() {
        reflector(Backend.class, graphics).onResumeGLSurfaceView();
        mainLooper.removeCallbacks(frame);
        mainLooper.post(frame);
    }

    @Implementation
    public void onPauseGLSurfaceView() {
        reflector(Backend.class, graphics).onPauseGLSurfaceView();
        mainLooper.removeCallbacks(frame);
    }

    @Implementation
    protected void pause() {
        drawWhileWaiting(() -> reflector(Backend.class, graphics).pause());
    }

    @Implementation
    protected void destroy() {
        drawWhileWaiting(() -> reflector(Backend.class, graphics).destroy());
    }

    private void drawWhileWaiting(Runnable waiting) {
        Backend backend = reflector(Backend.class, graphics);
        AtomicBoolean returned = new AtomicBoolean(false);
        Thread glThread = new Thread(() -> {
            while (!returned.get()) {
                if (backend.getPause() || backend.getDestroy()) {
                    graphics.onDrawFrame((GL10) GlStandIn.GL);
                } else {
                    Thread.yield();
                }
            }
        }, "GL thread stand-in");
        glThread.start();
        try {
            waiting.run();
        } finally {
            returned.set(true);
        }
        try {
            glThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @ForType(AndroidGraphics.class)
    interface Backend {
        @Direct
        void onResumeGLSurfaceView();

        @Direct
        void onPauseGLSurfaceView();

        @Direct
        void pause();

        @Direct
        void destroy();

        @Accessor("pause")
        boolean getPause();

        @Accessor("destroy")
        boolean getDestroy();
    }
}
