/*
 * Example host of a feelbook, not part of the app: the reader app that puts XmlDrawingSurface on
 * screen lives outside this repository, so this activity does what such an app must do and no
 * more. Once the platform's calibration is known it sets up DrawingObjectCollection, opens the
 * feelbook named by EXTRA_TITLE, shows the surface and hands it the dot touches, the raw touches
 * (double tap, finger count), the page-switch and zoom gestures and the ends of utterances.
 */
package si.meldefen.feelif.examples;

import android.os.Bundle;
import android.speech.tts.UtteranceProgressListener;
import android.view.MotionEvent;

import si.meldefen.feelif.feeliflib.BaseActivity;
import si.meldefen.feelif.feeliflib.DrawingObjectCollection;
import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.feeliflib.XmlDrawingSurface;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlDocument;

public class FeelbookReaderActivity extends BaseActivity implements Feelif.DotEventListener,
        Feelif.OnPageSwitch, Feelif.OnScaleListener {

    /** Title of the feelbook to open, as listed by DrawingObjectCollection. */
    public static final String EXTRA_TITLE = "title";

    private XmlDrawingSurface surface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The document's objects and the surface need the dot grid.
        if (Feelif.getCalibrationSettings() != null) {
            open();
        } else {
            getFeelifInstance().setOnCalibrationSettingsReceivedListener(settings -> open());
        }
    }

    private void open() {
        DrawingObjectCollection collection = DrawingObjectCollection.getInstance();
        collection.setContext(this);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title == null || !collection.hasFile(title)) {
            return;
        }
        collection.loadFB(title);
        XmlDocument document = collection.getCurrentDocument();
        if (document == null) return;

        surface = new XmlDrawingSurface(this, document, 0,
                Feelif.getCalibrationSettings().getDotDiameterInPixels());
        setContentView(surface);

        Feelif feelif = getFeelifInstance();
        feelif.setDotEventListener(this);
        feelif.setPageSwitch(this);
        feelif.setScaleListener(this);
        feelif.getTextToSpeech().setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                runOnUiThread(() -> surface.handleUtterancePass(utteranceId, false));
            }

            @Override
            public void onError(String utteranceId) {
                runOnUiThread(() -> surface.handleUtteranceFail());
            }
        });

        surface.onLoadEnded(document);
    }

    public XmlDrawingSurface getSurface() {
        return surface;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (surface != null) {
            surface.handleTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    // While the surface speaks a page start or a found message it ignores touches.
    @Override
    public void dotActionDown(int col, int row) {
        if (surface != null && !surface.IGNORE_TOUCHES) {
            surface.handleDotDown(col, row);
        }
    }

    @Override
    public void dotHover(int col, int row) {
        if (surface != null && !surface.IGNORE_TOUCHES) {
            surface.handleDotHover(col, row);
        }
    }

    @Override
    public void dotActionUp(int col, int row) {
        if (surface != null) {
            surface.handleUpCancel();
        }
    }

    @Override
    public void dotActionCancel(int col, int row) {
        if (surface != null) {
            surface.handleUpCancel();
        }
    }

    @Override
    public void onLeftPageSwitch() {
        surface.pageBackward();
    }

    @Override
    public void onRightPageSwitch() {
        surface.pageForward();
    }

    @Override
    public void onZoomIn(int zoomLevel, int pivotX, int pivotY) {
        surface.zoomIn(zoomLevel, pivotX, pivotY);
        surface.sayZoomIn();
    }

    @Override
    public void onZoomOut(int zoomLevel) {
        surface.zoomOut(zoomLevel);
        surface.sayZoomOut();
    }

    @Override
    public void onDestroy() {
        if (surface != null) {
            surface.destroy();
        }
        super.onDestroy();
    }
}
