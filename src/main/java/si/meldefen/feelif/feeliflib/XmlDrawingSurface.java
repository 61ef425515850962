package si.meldefen.feelif.feeliflib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.palette.graphics.Palette;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.apache.commons.lang3.ArrayUtils;

import si.meldefen.feelif.feeliflib.xml.creator.actions.GoToPageAction;
import si.meldefen.feelif.feeliflib.xml.creator.sounds.CustomSoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.sounds.InstrumentalSoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.sounds.SoundResource;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlDocument;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlPage;
import si.meldefen.feelif.feeliflib.xml.creator.structures.XmlResource;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.Dot;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.EventMap;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.InteractiveObject;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlData;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlDataChart;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlGeometricShape;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlHorizontalBarChart;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlMask;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlMathChart;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlObject;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlShape;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlText;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlTile;
import si.meldefen.feelif.feeliflib.xml.creator.structures.objects.XmlVerticalBarChart;

/**
 * Developer friendly drawing canvas, that enables universal drawing and make
 * inserting of
 * sounds, vibrations and instant text to speech very simple.
 */
public class XmlDrawingSurface extends View implements Feelif.VibratingPoint {

	private static final String TAG = XmlDrawingSurface.class.getSimpleName();

	//experimental only
	public static boolean mUseExperimentalVibrations = false;
	/**
	 * if mUseExperimentalVibrations == false this flag has no effect.
	 * ==0 OLD
	 * ==1 NEW1
	 * ==2 NEW2
	 */
	public static int mExperimentalMode = 0;

	/**
	 * Static, so it switches direction tones for every surface at once; handleDirectionSound
	 * checks it before playing any line or graph sound, while the experimental vibrations below it
	 * run regardless of this flag.
	 */
	public static boolean mPlayDirectionSounds = true;

	/**
	 * Shared fill paint for the page background; onDraw sets its colour from the current page
	 * before every use, so no per-surface colour survives between draws.
	 */
	private static Paint pagePaint;

	// flag for old and new way
	public static boolean mNewWay = false;

	/**
	 * Device helper that drives speech, vibration and long-press detection; taken from the host
	 * when it is a BaseActivity, so speech and vibration state are then shared with that activity
	 * rather than owned by this view.
	 */
	private Feelif feelif;
	/**
	 * Language used to pick message text from objects and actions; chosen in onLoadEnded from the
	 * document's supported locales and null before that.
	 */
	private Locale locale;
	/**
	 * Zero-based index of the shown page; the page indexes carried in found_ utterance ids use the
	 * same base, while action page ids are one-based.
	 */
	private int page;
	/**
	 * Handed unchanged to every object's draw call.
	 */
	private int dotWidth;
	/**
	 * Cache of the objects drawn beneath the selected item; together with upperBitmap it is
	 * rebuilt lazily in onDraw once either is null or recycled.
	 */
	private Bitmap lowerBitmap;
	private Bitmap upperBitmap;

	/**
	 * Resources bound to the chosen locale; while null, string lookups fall back to the activity's
	 * or the view's default resources.
	 */
	private Resources localizedResources;

	// localized names of the eight directions
	private String[] directions;

	// flag if links to pages should be used as actions
	private boolean pageActionsEnabled = true;

	private XmlDocument currentDocument;

	/**
	 * Object being edited; while set, onDraw redraws only this object live and serves everything
	 * else from the two cached layer bitmaps.
	 */
	private XmlObject selectedItem = null;

	/**
	 * Weak so this view does not keep the activity alive; every get() call below assumes the
	 * activity still exists when it dereferences the result.
	 */
	public WeakReference<Activity> mWeakActivity;

	boolean SAID_OBJECT_ONCE;

	/**
	 * Last dot handled during a touch, in dot indexes; handleVibration compares against it to act
	 * only on a new dot, and the direction-sound code uses it to find the direction the finger
	 * came from. handleNothing and a hover over empty space set it back to null.
	 */
	public Point prevDotTouched;

	Point vibPoint;

	/**
	 * Passed to every object's draw call.
	 */
	public boolean mDrawDots = true;
	/**
	 * When true, onLoadEnded picks a locale the document supports instead of simply using the
	 * device locale.
	 */
	public boolean mAllowLocaleFallBack = true;
	/**
	 * When true, onLoadEnded clears the draw flag of every mask shape before the zoom-level enable
	 * pass runs.
	 */
	public boolean mHideMasks = true;

	/**
	 * When false, onMove refuses a pan that would push the zoom window past the full grid and
	 * plays an end beep instead.
	 */
	private boolean mMoveOutOfBounds = false;

	/**
	 * Controls the red-colour direction tone and short vibration given after each accepted pan
	 * step in onMove.
	 */
	private boolean mPlayMoveSounds = true;

	/**
	 * Callback told which object is under the finger; handleDotDown and handleDotHover pass
	 * Integer.MIN_VALUE when no object is found at the dot.
	 */
	public interface DrawingSurfaceActionListener {
		void onHandleXmlObject(int identifier);
	}

	public DrawingSurfaceActionListener drawingSurfaceActionListener;
	/**
	 * Static array handed out by reference from getAccessibilityColors, so a caller changing an
	 * element changes it for every surface.
	 */
	private static int[] accessibilityColors = {Color.BLUE, Color.BLACK,
			Color.YELLOW};

	public static int[] getAccessibilityColors() {
		return accessibilityColors;
	}

	public void setDrawingSurfaceActionListener(DrawingSurfaceActionListener drawingSurfaceActionListener) {
		this.drawingSurfaceActionListener = drawingSurfaceActionListener;
	}

	/**
	 * Created on the constructing thread, so runnables posted through it run on that thread's
	 * looper.
	 */
	Handler handler = new Handler();

	static {
		// Runs once when the class loads, before any surface exists, so onDraw can use pagePaint
		// without a null check.
		createPaints();
	}

	/**
	 * Notified at the very end of onLoadEnded, after page 0 is set up, the start message is queued
	 * and a redraw is requested.
	 */
	public interface LoadingListener {
		void loadingCompleted();
	}

	private static void createPaints() {
		pagePaint = new Paint();

		pagePaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Base constructor: wires the Feelif helper, the line sound manager and colour utilities,
	 * registers gesture handlers through create(), and seeds the zoom stack. The page field is
	 * still 0 here, so the initial source colours come from page 0.
	 */
	XmlDrawingSurface(Activity activity) {
		super(activity);

		mWeakActivity = new WeakReference<>(activity);

		if(activity instanceof BaseActivity) {
			feelif = ((BaseActivity) mWeakActivity.get()).getFeelifInstance();
		}
		else{
			feelif = new Feelif(activity);
		}

		lineSoundManager = new Feelif.LineSoundManager(mWeakActivity.get());

		// allColors is a shared per-page colour list; when it has not been built yet no source
		// colours are set here, and pageForward or pageBackward set them later on a page change.
		if (DrawingObjectCollection.getInstance().allColors != null) {
			lineSoundManager.setSourceColors(DrawingObjectCollection
					.getInstance().allColors.get(page));
		}

		colorUtils = new ColorUtils(activity);

		// create() registers a listener on feelif, so it must run after feelif is assigned above.
		create();

		// The bottom of the zoom stack is the whole grid in dot indexes, from 0 to columns - 1 and
		// 0 to rows - 1; onMove uses it as the pan limit and resetZoom leaves it in place.
		zoomRects.push(new RectF(0, 0, Feelif.getCalibrationSettings()
				.getDotColumns() - 1, Feelif.getCalibrationSettings()
				.getDotRows() - 1));
	}

	/**
	 * The document, page and dot width are assigned only after the base constructor returns, so
	 * create() and the colour setup run with no document.
	 */
	public XmlDrawingSurface(Activity activity, XmlDocument currentDocument, int page, int dotWidth) {
		this(activity);

		this.currentDocument = currentDocument;
		this.page = page;
		this.dotWidth = dotWidth;
	}

	public XmlDocument getCurrentDocument() {
		return currentDocument;
	}

	public void setCurrentDocument(XmlDocument currentDocument) {
		this.currentDocument = currentDocument;
	}

	/**
	 * Throws when no document is set; most lookups below reach the objects through this call.
	 */
	public XmlPage getCurrentPage() {
		return getCurrentDocument().getXmlPage(getPage());
	}

	public int getPage() {
		return page;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public XmlObject getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Recycles both cached layer bitmaps so the next onDraw rebuilds them around the new
	 * selection; the fields keep pointing at the recycled bitmaps, which onDraw detects through
	 * isRecycled.
	 */
	public void setSelectedItem(XmlObject selectedItem) {

		if (lowerBitmap != null) {
			lowerBitmap.recycle();
		}

		if (upperBitmap != null) {
			upperBitmap.recycle();
		}

		// The selected object is forced enabled even if handleMasks disabled it for the current
		// zoom level.
		if (selectedItem != null) {
			selectedItem.setEnabled(true);
		}

		this.selectedItem = selectedItem;
	}

	/**
	 * The order of this list decides which of several overlapping objects the lookups below return
	 * first.
	 */
	public ArrayList<XmlObject> getXmlObjects() {
		return getCurrentPage().getXmlObjects();
	}

	/**
	 * Recycles tile bitmaps on every page, then decodes missing tile bitmaps for the new page
	 * only. Tiles whose resource bytes cannot be found are left without a bitmap here;
	 * drawXmlObjects later generates one for them.
	 */
	public void setPage(int page) {
		Log.d(TAG, "setPage: called.");

		for (int i = 0; i < getCurrentDocument().getXmlPages().size(); i++) {
			recycleAllBitmaps(i);
		}

		this.page = page;

		// Re-arms the ON_ALL_REQUIRED_REMOVED page action, which allRequiredRemoved disarms after
		// it fires once.
		pageActionsEnabled = true;

		Log.d(TAG, "setPage: setting bitmaps for XmlTiles on page : " + page);

		for (XmlObject xmlObject : getXmlObjects()) {
			if (xmlObject instanceof XmlTile) {
				XmlTile xmlTile = (XmlTile) xmlObject;

				// Decoding is skipped when a live bitmap is already present, so repeated setPage
				// calls on a page whose tiles survived do not decode again.
				if (xmlTile.getBitmap() == null
						|| xmlTile.getBitmap().isRecycled()) {
					byte[] bitmapBytes = DrawingObjectCollection
							.getResourceByteArray(currentDocument,
									xmlTile.getXmlResourceName());

					Log.d(TAG, "setPage: trying to add picture...");

					if (bitmapBytes != null) {
						Log.d(TAG,
								"setPage: success1... faster");
						// Decodes sampled down to the tile's bounds in pixels; e.g. bounds of
						// 120.4 by 80.6 request a 120 by 81 target.
						xmlTile.setBitmap(DrawingObjectCollection
								.decodeSampledBitmapFromResource(bitmapBytes,
										Math.round(xmlTile.getBounds()
												.width()), Math.round(
												xmlTile.getBounds()
														.height())));

						Log.d(TAG,
								"setPage: success1.5... faster");

						// Rotation and size are applied only after a freshly decoded bitmap is
						// set, in this order.
						xmlTile.setRotation();
						xmlTile.setSize();

						Log.d(TAG,
								"setPage: success2... faster");
					} else {
						Log.d(TAG, "setPage: fail...");
					}
				} else {
					Log.d(TAG, "setPage: bitmap present.");
				}
			}
		}

		// Renumbers z-orders to 0..n-1 in sorted order, which onDraw depends on when it uses the
		// selected item's z-order as a list index.
		fixZOrders(getCurrentPage());
	}

	/**
	 * Static: walks every page of the document, not just the shown one, and enables each mask only
	 * on the zoom levels it permits. Non-mask objects are untouched. Runs after load and on every
	 * zoom change.
	 */
	public static void handleMasks(XmlDocument currentDocument, int zoomLevel) {
		Log.d(TAG, "handleMasks: called.");

		for (XmlPage xmlPage : currentDocument.getXmlPages()) {
			for (XmlObject xmlObject : xmlPage.getXmlObjects()) {
				if (xmlObject instanceof XmlShape
						&& ((XmlShape) xmlObject).isTypeMask()) {

					xmlObject
							.setEnabled(((XmlShape) xmlObject)
									.isPermittedOnZoomLevel(zoomLevel));
				}
			}
		}
	}

	/**
	 * Clears only the draw flag of masks; their enabled state is left to handleMasks and their
	 * visibility to other code.
	 */
	private void hideAllMasks() {
		Log.d(TAG, "hideAllMasks: called.");

		for (XmlPage xmlPage : currentDocument.getXmlPages()) {
			for (XmlObject xmlObject : xmlPage.getXmlObjects()) {
				if (xmlObject instanceof XmlShape
						&& ((XmlShape) xmlObject).isTypeMask()) {

					xmlObject.setDrawObject(false);
				}
			}
		}
	}

	/**
	 * Checks if an object is in position and returns the dot it has been
	 * found on.
	 *
	 * @param zoomLevel
	 * @return the last found dot, or (-1, -1) if none was found.
	 */
	public PointF hasObjectAt(float x, float y, int zoomLevel) {
		Log.d(TAG, "hasObjectAt: called.");

		PointF returnDot = new PointF(-1f, -1f);

		int objectsFound = 0;

		for (XmlObject xmlObject : getXmlObjects()) {

			// Two-stage test: containsDotDiff is the pre-filter, then containsDot with the zoom
			// level yields the dot. A later hit in list order overwrites an earlier one, and
			// objectsFound is only logged.
			if (xmlObject != null && xmlObject.containsDotDiff(x, y)) {
				Log.d(TAG, "hasObjectAt: found dot..");
				PointF dot = xmlObject.containsDot(x, y, zoomLevel);

				// A hit needs both coordinates to differ from -1; a dot with either one at -1
				// counts as a miss.
				if (dot.x != -1 && dot.y != -1) {
					Log.d(TAG, "hasObjectAt: found another object.");

					returnDot = dot;
					objectsFound++;
				}
			}
		}

		Log.d(TAG, "hasObjectAt: objectsFound: " + objectsFound);

		return returnDot;
	}

	/**
	 * Returns the first tile in list order whose containsDot hits, ignoring every other object
	 * type even when it lies on top.
	 */
	public PointF hasXmlTileAt(float x, float y, int zoomLevel) {
		PointF returnDot = new PointF(-1, -1);

		for (XmlObject xmlObject : getXmlObjects()) {
			PointF dot;
			if (xmlObject instanceof XmlTile) {
				dot = xmlObject.containsDot(x, y, zoomLevel);

				if (dot.x != -1 && dot.y != -1) {
					return dot;
				}
			}
		}

		return returnDot;
	}

	/**
	 * Only geometric shapes that carry default messages are considered; handleDotHover calls this
	 * with zoom level 1 to decide whether to silence output.
	 */
	public PointF hasXmlShapeAt(float x, float y, int zoomLevel) {
		PointF returnDot = new PointF(-1, -1);

		for (XmlObject xmlObject : getXmlObjects()) {
			PointF dot;

			if (xmlObject instanceof XmlGeometricShape
					&& ((XmlGeometricShape) xmlObject).hasDefaultMessages()) {
				dot = xmlObject.containsDot(x, y, zoomLevel);

				if (dot.x != -1 && dot.y != -1) {
					return dot;
				}
			}
		}

		return returnDot;
	}

	/**
	 * Checks if exactly one object is in position and returns the dot it has
	 * been found on.
	 *
	 * @return the found dot, or (-1, -1) if none or more than one object was found.
	 */
	public PointF hasObjectAtDiff(float x, float y, int zoomLevel) {
		PointF returnDot = new PointF(-1f, -1f);
		int objectsFound = 0;

		for (XmlObject xmlObject : getXmlObjects()) {
			if (xmlObject != null && xmlObject.containsDotDiff(x, y)) {
				PointF dot = xmlObject.containsDot(x, y, zoomLevel);

				// The count is checked after each pre-filter hit, so the scan stops at the second
				// real hit; e.g. hits on the 2nd and 5th objects return (-1, -1) at the 5th
				// without visiting the rest.
				if (dot.x != -1 && dot.y != -1) {
					returnDot = dot;
					objectsFound++;
				}

				// we found at least two objects
				if (objectsFound > 1) {
					return new PointF(-1f, -1f);
				}
			}
		}

		return returnDot;
	}

	/**
	 * Checks all objects and finds the first object that contains the point.
	 *
	 * @param x X position of the point
	 * @param y Y position of the point
	 * @return object if we found one that contains the point, null otherwise
	 */
	public XmlObject getObjectAt(float x, float y) {

		// Ignores visibility and enabled state, so objects hidden by a disappear action still
		// match here.
		for (XmlObject xmlObject : getXmlObjects()) {
			if (xmlObject != null && xmlObject.containsDot(x, y)) {

				return xmlObject;
			}
		}

		return null;
	}

	/**
	 * Strict lookup used by all touch handling: the object must also be visible and enabled. A
	 * mask counts only when some visible object lies under the same point later in list order;
	 * otherwise the scan moves on past the mask. Other objects return on their first hit.
	 */
	public XmlObject getObjectAt(float x, float y, boolean strict) {

		if (!strict) {
			return getObjectAt(x, y);

		} else {

			for (XmlObject xmlObject : getXmlObjects()) {

				if (xmlObject != null && xmlObject.containsDot(x, y)
						&& xmlObject.isVisible() && xmlObject.isEnabled()) {

					if ((xmlObject instanceof XmlShape)
							&& ((XmlShape) xmlObject).isTypeMask()) {

						// getObjectAtAfter checks visibility but not the enabled state of the
						// object below.
						boolean hasObjectBellow = getObjectAtAfter(x, y, xmlObject) != null;

						Log.d(TAG, "getObjectAt: hasObjectBellow = " + hasObjectBellow);

						Log.d(TAG, "getObjectAt: xmlObject = " + xmlObject.getZoomLevel());

						if (hasObjectBellow) {
							return xmlObject;
						}

					} else {
						return xmlObject;
					}
				}
			}

			return null;
		}
	}

	/**
	 * Finds object at coordinates (x, y) but in the list after the XmlObject
	 *
	 * @param x         X position of the point
	 * @param y         Y position of the point
	 * @param xmlObject
	 * @return
	 */
	public XmlObject getObjectAtAfter(float x, float y, XmlObject xmlObject) {
		Log.d(TAG, "getObjectAtAfter: called.");

		// Becomes true once the reference object is passed, so only objects after it in list order
		// are returned. If the reference is invisible or not at the point it is never marked and
		// the result is null.
		boolean xmlObjectFound = false;

		for (XmlObject checkObject : getXmlObjects()) {

			if (checkObject != null && checkObject.containsDot(x, y)
					&& checkObject.isVisible()) {
				Log.d(TAG, "getObjectAtAfter: found object at col row");

				if (xmlObjectFound) {
					Log.d(TAG, "getObjectAtAfter: xmlObject found!");
					return checkObject;
				} else if (checkObject.equals(xmlObject)) {
					Log.d(TAG, "getObjectAtAfter: found target xmlObject.");
					xmlObjectFound = true;
				}
			}
		}
		return null;
	}

	/**
	 * Checks all objects and finds the first object that contains the point.
	 *
	 * @param x X position of the point
	 * @param y Y position of the point
	 * @return object if we found one that contains the point, null otherwise
	 */
	public XmlObject getObjectAtDiff(float x, float y) {

		// Pre-filter only: no containsDot check, no visibility or enabled test.
		for (XmlObject xmlObject : getXmlObjects()) {
			if (xmlObject != null && xmlObject.containsDotDiff(x, y)) {
				return xmlObject;
			}
		}

		return null;
	}

	/**
	 * Strict here means visible only; the enabled test and mask rules of the strict getObjectAt do
	 * not apply.
	 */
	public XmlObject getObjectAtDiff(float x, float y, boolean strict) {

		if (!strict) {
			return getObjectAtDiff(x, y);

		} else {

			for (XmlObject xmlObject : getXmlObjects()) {

				if (xmlObject != null && xmlObject.containsDotDiff(x, y)
						&& xmlObject.isVisible()) {

					return xmlObject;
				}
			}

			return null;
		}
	}

	public void resetAllObjects() {

		for (XmlObject xmlObject : getXmlObjects()) {
			if (xmlObject != null) {
				xmlObject.reset();
			}
		}
	}

	/**
	 * Handles sound working around the directions.
	 *
	 * @param feelif           from library
	 * @param lineSoundManager plays the direction sounds
	 * @param xmlObject        which has sound working
	 * @param currentDot       from which the sound is working
	 * @param prevDotTouched   previously touched dot
	 * @param touchedCoord     current touch
	 * @param sound            true to play the graph sound of the object, false to play
	 *                         direction sounds
	 */
	public static void handleDirectionSound(Feelif feelif,
			Feelif.LineSoundManager lineSoundManager, XmlObject xmlObject,
			Point currentDot, Point prevDotTouched, Point touchedCoord,
			boolean sound) {
		// we check the direction we came from
		int direction = Feelif.Directions.getDirection(currentDot, prevDotTouched);

		// Colour of the object at the touched coordinate, used as the source colour of the
		// direction tones.
		int sourceColor = xmlObject.getSoundColor(touchedCoord);

		Log.d(TAG, "handleDirectionSound: exclude back direction = " + direction);

		// Collects every direction 0..7 in which the object continues from this dot, except the
		// one pointing back where the finger came from.
		ArrayList<Integer> directions = new ArrayList<>();

		// The scan is skipped when a previous dot exists but getDirection returns -1; with no
		// previous dot every direction passes the i != direction test.
		if (direction != -1 || prevDotTouched == null) {
			for (int i = 0; i < 8; i++) {
				if (i != direction) {
					// The bounds test is on currentDot in dot indexes, while hasDotAtDirection is
					// asked with the screen coordinate.
					if (currentDot.x >= 0 && currentDot.y >= 0
							&& currentDot.x < Feelif.getCalibrationSettings()
							.getDotColumns() && currentDot.y < Feelif
							.getCalibrationSettings().getDotRows()
							&& xmlObject.hasDotAtDirection(touchedCoord.x,
							touchedCoord.y, i)) {

						// modifyDirection may remap the index; the remapped value is what both the
						// tones and the experimental vibrations use.
						directions.add(xmlObject.modifyDirection(touchedCoord, i));

						Log.d(TAG, "handleDirectionSound: dir = " + i);
					}
				}
			}
		}

		if (mPlayDirectionSounds) {

			// With no continuing direction, e.g. at a line end, direction mode plays the source
			// colour in all eight directions, while graph mode plays the object's named graph
			// once.
			if (directions.size() == 0) {
				if (sound) {
					lineSoundManager.playMusicGraph(xmlObject.getObjectName());

				} else {
					for (int i = 0; i < 8; i++) {
						lineSoundManager.playMusic(sourceColor, i);
					}
				}

				Log.d(TAG, "handleDirectionSound: no dir found.");

			} else {
				// Graph mode plays the same named graph once per found direction, so two
				// directions play it twice.
				for(int dir : directions){

					if (sound) {
						lineSoundManager.playMusicGraph(xmlObject.getObjectName());

					} else {
						lineSoundManager.playMusic(sourceColor, dir);
					}
				}
			}
		}

		if (mUseExperimentalVibrations) {
			switch (mExperimentalMode) {

				case 0:

					// With nothing continuing, the incoming direction itself is used so that the
					// end of a line still vibrates.
					if (directions.size() == 0 && direction != -1) {
						directions.add(direction);
					}

					// Mode 0 vibrates again only when the direction list, compared as its toString
					// text, has changed; currVibExp is static and is cleared by handleNothing and
					// by hover over empty space.
					if (!currVibExp.equals(directions.toString())) {
						Log.d(TAG, "handleDirectionVibration: new directions vibration = " + Arrays
								.toString(directions.toArray()));

						feelif.Vibrate(0, directions, Feelif.FEELIF_COLORSPACE.COLORS_MSE,
								Feelif.FEELIF_VIB_PATTERN.MATRIX, true, false, false);

						currVibExp = directions.toString();

						flatVib = false;
					}

					break;

				case 1:

					if (directions.size() == 0 && direction != -1) {
						directions.add(direction);
					}

					// Mode 1 starts a new pattern when the first direction was not among those
					// vibrated at the previous dot. Otherwise, with a single repeated direction,
					// it switches once to a flat vibration, guarded by flatVib.
					if (directions.size() >= 1 && !directionsAtDot.contains(directions.get(0))) {

						Log.d(TAG, "handleDirectionVibration: new directions vibration = " + Arrays
								.toString(directions.toArray()));

						feelif.Vibrate(0, directions, Feelif.FEELIF_COLORSPACE.COLORS_MSE,
								Feelif.FEELIF_VIB_PATTERN.MATRIX, true, false, true);

						directionsAtDot.clear();
						directionsAtDot.addAll(directions);
						flatVib = false;

					} else {
						if (directions.size() == 1 && directionsAtDot.contains(directions.get(0))
								&& !flatVib) {

							Log.d(TAG, "handleDirectionVibration: vibrate FLAT!");

							directionsAtDot.clear();
							directionsAtDot.addAll(directions);

							feelif.stopVibrate();

							int direction2 = directions.get(0);

							// Directions 4 to 7 get the explicit two-value pattern, the others the
							// library's flat pattern.
							if (direction2 == 6 || direction2 == 4 || direction2 == 7 ||
									direction2 == 5) {

								feelif.Vibrate(new float[]{.5f, 3000}, -1);

							} else {

								feelif.Vibrate(Feelif.VIBRATION_PATTERN.VIBRATION_PATTERN_FLAT);
							}

							flatVib = true;
						}
					}

					break;

				case 2:

					if (directions.size() == 0 && direction != -1) {
						directions.add(direction);
					}

					Log.d(TAG, "handleDirectionVibration: new directions vibration = " + Arrays
							.toString(directions.toArray()));

				// Mode 2 vibrates on every call without change detection: a fixed prefix pattern
				// followed by the matrix pattern generated for the directions.
				feelif.Vibrate(
						ArrayUtils.addAll(
								(new float[]{0, 75, 1, 75, 0, 300}),
								feelif.generateVibrationPattern(directions,
										Feelif.FEELIF_VIB_PATTERN.MATRIX, -1, false, 0)), -1
				);

				currVibExp = directions.toString();

				flatVib = false;

				break;
			}

		}

		Log.d(TAG, "handleDirectionSound: ------------- ");
	}

	/**
	 * Static experimental-vibration state, shared by every surface; handleNothing and hover over
	 * empty space reset all three fields.
	 */
	private static String currVibExp = "";
	private static boolean flatVib = false;
	private static HashSet<Integer> directionsAtDot = new HashSet<>();

	// check flags

	public boolean allRequiredRemoved() {

		Log.d(TAG, "allRequiredRemoved: called");

		// save number of removed items
		int count = 0;

		// Counts every invisible object on the page, whatever made it invisible.
		for (XmlObject xmlObject : getXmlObjects()) {
			if (!xmlObject.isVisible()) {
				count++;
			}
		}

		int getAllThatCanBeRemoved = getAllThatCanBeRemoved();

		Log.d(TAG, "allRequiredRemoved: count = " + count + ", getAllThatCanBeRemoved() = "
				+ getAllThatCanBeRemoved + ", pageActionsEnabled = " + pageActionsEnabled);

		// Needs at least one hidden object, so a page with nothing removable never fires. A true
		// result clears pageActionsEnabled, which only setPage sets again; e.g. 3 objects with
		// disappear actions and 3 hidden gives true once, then false.
		if (count > 0 && count == getAllThatCanBeRemoved && pageActionsEnabled) {
			pageActionsEnabled = false;

			return true;
		}

		return false;
	}

	/**
	 * Counts objects with a disappearing action on double tap, find or long press; the break makes
	 * an object with several such actions count once.
	 */
	public int getAllThatCanBeRemoved() {
		int count = 0;

		for (XmlObject xmlObject : getXmlObjects()) {
			GoToPageAction[] goToPageActions = {
					(GoToPageAction) xmlObject
							.getAction(InteractiveObject.EVENT_TYPE.ON_DOUBLE_TAP),
					(GoToPageAction) xmlObject
							.getAction(InteractiveObject.EVENT_TYPE.ON_FIND),
					(GoToPageAction) xmlObject
							.getAction(InteractiveObject.EVENT_TYPE.ON_LONG_PRESS)};

			for (GoToPageAction goToPageAction : goToPageActions) {
				if (goToPageAction != null && goToPageAction.isDisappear()) {
					count++;
					break;
				}
			}
		}

		return count;
	}

	/**
	 * Recycles the tile bitmaps of one page; the tiles keep their references, and readers test
	 * isRecycled before decoding again. Does nothing before a document is set.
	 */
	public void recycleAllBitmaps(int page) {
		if(getCurrentDocument() != null) {
			for (XmlObject xmlObject : getCurrentDocument().getXmlPage(page).getXmlObjects()) {
				if (xmlObject instanceof XmlTile) {
					XmlTile xmlTile = (XmlTile) xmlObject;

					if (xmlTile.getBitmap() != null
							&& !xmlTile.getBitmap().isRecycled()) {

						xmlTile.getBitmap().recycle();
					}
				}
			}
		}
	}

	/**
	 * Drops the cached layers before invalidating; a plain invalidate would reuse the old layers
	 * while an item is selected.
	 */
	public void forceRedraw() {
		recycleUpperLowerBitmaps();
		super.invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Draws nothing until a document is set.
		if (getCurrentDocument() != null) {

			ArrayList<XmlObject> xmlObjects = getCurrentPage().getXmlObjects();
			// Sorts by ascending z-order on every frame; together with fixZOrders this makes list
			// index and z-order agree.
			sortByZOrder(xmlObjects);

			Point upperRightDot = Feelif.getCalibrationSettings().getUpperRightDotCoords();
			Point bottomLeftDot = Feelif.getCalibrationSettings().getBottomLeftDotCoords();
			// The area spans the calibrated corner dots padded by 32 / 2 = 16 pixels on each side;
			// e.g. corner dots at x 40 and 1000 give left 24 and right 1016.
			Rect drawingArea = new Rect(bottomLeftDot.x - 32 / 2,
					upperRightDot.y - 32 / 2,
					upperRightDot.x + 32 / 2,
					bottomLeftDot.y + 32 / 2);

			Rect fullWindow = new Rect(0, 0, getWidth(), getHeight());

			// we color the area
			pagePaint.setColor(getCurrentPage().getFillColor());
			canvas.drawRect(drawingArea, pagePaint);

			XmlObject selectedItem = getSelectedItem();

			if (selectedItem != null) {

				// The z-order doubles as a list index, which holds after fixZOrders and the sort
				// above. Because drawXmlObjects paints in reverse, a lower z-order ends up on top.
				int index = selectedItem.getZOrder();

				// objects below and above the selected one are cached in bitmaps
				if (lowerBitmap == null || lowerBitmap.isRecycled()
						|| upperBitmap == null || upperBitmap.isRecycled()) {
					// Both layers are rebuilt together when either is missing or recycled. The
					// lower layer is opaque RGB_565 on white and holds the objects after the
					// selected one, which are painted beneath it.
					lowerBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
							Bitmap.Config.RGB_565);
					Canvas canvasLower = new Canvas(lowerBitmap);
					canvasLower.drawColor(Color.WHITE);
					Log.d(TAG, "onDraw: 1 from = " + (index + 1) + ", to = "
							+ xmlObjects.size());
					drawXmlObjects(canvasLower,
							xmlObjects.subList(index + 1, xmlObjects.size()));

					// The upper layer keeps alpha (ARGB_4444) so it can be composited over the
					// live selected item; it holds the objects before the selected one.
					upperBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
							Bitmap.Config.ARGB_4444);
					Canvas canvasUpper = new Canvas(upperBitmap);
					Log.d(TAG, "onDraw: 2 from = 0, to = " + index);
					drawXmlObjects(canvasUpper, xmlObjects.subList(0, index));
				}

				// Bottom layer, then the selected object alone, then the top layer, which rebuilds
				// the full stacking order.
				canvas.drawBitmap(lowerBitmap, null, fullWindow, null);
				drawXmlObjects(canvas, xmlObjects.subList(index, index + 1));
				canvas.drawBitmap(upperBitmap, null, fullWindow, null);
			} else {
				drawXmlObjects(canvas, xmlObjects);
			}
		}
	}

	private void recycleUpperLowerBitmaps() {
		if (lowerBitmap != null) {
			lowerBitmap.recycle();
		}

		if (upperBitmap != null) {
			upperBitmap.recycle();
		}
	}

	/**
	 * Walks the list backwards so the first element, the lowest z-order, is painted last and ends
	 * up on top. Invisible objects are skipped, and a failure drawing one object is logged without
	 * stopping the rest.
	 */
	private void drawXmlObjects(Canvas canvas, List<XmlObject> xmlObjects) {

		// we draw every object onto his layer
		for (int i = xmlObjects.size() - 1; i >= 0; i--) {
			XmlObject xmlObject = xmlObjects.get(i);

			if (xmlObject.isVisible()) {
				try {
					// before drawing for the first time set the context
					if (xmlObject instanceof XmlMathChart
							&& ((XmlMathChart) xmlObject).getContext() == null) {

						((XmlMathChart) xmlObject).setContext(getContext());

					} else if (xmlObject instanceof XmlTile) {

						// Prepares the tile on every draw; when a live bitmap exists this only
						// refreshes the canvas size.
						handleCreateXmlTile(currentDocument,
								(XmlTile) xmlObject, getWidth(), getHeight());

					} else if (xmlObject instanceof XmlText) {

						((XmlText) xmlObject).setContext(getContext());
					}

					// The top of zoomRects is the window being shown; the constructor pushes the
					// full grid, so the stack is not empty here.
					xmlObject.draw(canvas, locale, dotWidth, getWidth(),
							getHeight(), mDrawDots, zoomRects.peek());

				} catch (Exception e) {
					Log.e(TAG, "onDraw: Exception: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Also used while switching orientation with the original device's size, so the canvas size is
	 * whatever the caller passes. With no resource bytes the tile generates its bitmap from its
	 * own data.
	 */
	private static void handleCreateXmlTile(XmlDocument xmlDocument,
			XmlTile xmlTile, int width, int height) {
		xmlTile.setCanvasWidth(width);
		xmlTile.setCanvasHeight(height);

		if (xmlTile.getBitmap() == null || xmlTile.getBitmap().isRecycled()) {
			byte[] bitmapBytes = DrawingObjectCollection
					.getResourceByteArray(xmlDocument,
							xmlTile.getXmlResourceName());

			Log.d(TAG, "onDraw: trying to add picture...");
			if (bitmapBytes != null) {
				Log.d(TAG, "onDraw: success1... slower");
				xmlTile.setBitmap(DrawingObjectCollection
						.decodeSampledBitmapFromResource(bitmapBytes, Math
								.round(xmlTile.getBounds().width()), Math
								.round(xmlTile.getBounds().height())));
				xmlTile.setRotation();
				xmlTile.setSize();

				Log.d(TAG, "onDraw: success2... slower");
			} else {
				xmlTile.generateBitmapOldFeelBookFormat();

				Log.d(TAG, "onDraw: fail...");
			}
		} else {
			Log.d(TAG, "onDraw: bitmap present.");
		}
	}

	public Feelif.LineSoundManager lineSoundManager;

	/**
	 * 0 means the full grid; each zoomIn halves the window in both axes.
	 */
	private int currentZoomLevel = 0;

	private ColorUtils colorUtils;

	/**
	 * Detects double taps on the drawing surface.
	 */
	GestureDetector doubleTapDetector;

	/**
	 * Registers two gesture handlers: a long press on Feelif speaks details of the object under
	 * the finger, and a double-tap detector, fed by handleTouchEvent, runs double-tap page
	 * actions.
	 */
	private void create() {
		getFeelifInstance().setLongPressListener(new Feelif.OnLongPressListener() {
			@Override
			public void onLongPress(int x, int y) {
				// In this class IGNORE_TOUCHES is read only here; it starts true and is released
				// by finger up, a found or info utterance ending, or an utterance failure.
				if (IGNORE_TOUCHES) {
					return;
				}

				// Snaps the touch to the nearest dot and back, so direction checks use that dot's
				// exact screen position.
				Point bestDot = Feelif.getDotFromCoordinates(new Point(x, y));
				Point bestCoord = Feelif.getCoordinatesFromDot(bestDot);
				int row = bestDot.y;
				int col = bestDot.x;
				XmlObject xmlObject = getObjectAt(x, y, true);
				if (xmlObject != null) {

					// do the things you want to do when an object was long-pressed
					if (((xmlObject instanceof XmlShape || xmlObject instanceof XmlTile || xmlObject instanceof XmlText)
							&& xmlObject.hasAction(InteractiveObject.EVENT_TYPE.ON_LONG_PRESS))) {

						// Long-press action: speaks the action message formatted with the object's
						// own message, adds the target page when it exists, and uses a found_
						// utterance id so handleUtterancePass switches page when the speech ends.
						GoToPageAction action = (GoToPageAction) xmlObject
								.getAction(InteractiveObject.EVENT_TYPE.ON_LONG_PRESS);

						StringBuilder text = new StringBuilder();
						text.append(String.format(action.getTTSMessage().getMessage(locale), xmlObject
								.getTTSMessage().getMessage(locale)));

						// Action page ids are one-based; e.g. nextPageId 3 maps to index 2 and is
						// announced only when the document has at least 3 pages.
						if (action.getNextPageId() - 1 >= 0 && action
								.getNextPageId() - 1 < currentDocument.getXmlPages().size()) {
							text.append(String.format(getLocalizedString(R.string.you_will_go_page),
									action.getNextPageId()));
						}

						Log.d(TAG, "run: sound resource default");

						// The id carries nextPageId - 1; an id of -1 or one past the last page is
						// still spoken, but handleUtterancePass then keeps the page.
						getFeelifInstance().TextToSpeech(text.toString(),
								"found_" + String.valueOf(action.getNextPageId() - 1));

						// Marks speech that moving to another dot in handleDotHover may cut off.
						helpScheduled_SPEAKING = true;

						openWebsiteIfExists(xmlObject, InteractiveObject.EVENT_TYPE.ON_LONG_PRESS);

						if (action.isDisappear()) {
							xmlObject.setVisible(false);
							invalidate();
						}
					}

					// At a vertex of a geometric shape with default messages, speaks every
					// direction the line leaves in, skipping the one back toward the previously
					// found dot.
					if (xmlObject instanceof XmlGeometricShape
							&& ((XmlGeometricShape) xmlObject).isVertex(x, y)
							&& ((XmlGeometricShape) xmlObject).hasDefaultMessages()) {
						XmlGeometricShape xmlGeometricShape = ((XmlGeometricShape) xmlObject);
						Log.d(TAG, "run: true GEO");

						// tell in which directions the line goes
						StringBuilder text = new StringBuilder();
						text.append(getLocalizedString(R.string.line_goes));

						Log.d(TAG, "run: point one1: ");

						if (xmlGeometricShape.getPrevLastFoundDot() != null) {
							Log.d(TAG, "run: point one: " + bestDot.x + ", " + bestDot.y + " " +
									"point two: " + xmlGeometricShape.getPrevLastFoundDot().x + ", " +
									"" + xmlGeometricShape.getPrevLastFoundDot().y);
						}

						int direction = Feelif.Directions.getDirection(bestDot, xmlGeometricShape.getPrevLastFoundDot());

						for (int i = 0; i < 8; i++) {
							Log.d(TAG, "run: col: " + col + ", row: " + row);

							if (i != direction
									&& row >= 0
									&& col >= 0
									&& col < Feelif.getCalibrationSettings().getDotColumns()
									&& row < Feelif.getCalibrationSettings().getDotRows()
									&& xmlGeometricShape.hasDotAtDirection(bestCoord.x, bestCoord.y, i)) {

								// The first direction is appended bare and later ones are joined
								// with the localized and; comparing lengths tells whether any
								// direction has been added yet.
								if (text.length() == getLocalizedString(R.string.line_goes).length()) {
									text.append(directions[i]);

								} else {
									text.append(" ");
									text.append(getLocalizedString(R.string.and));
									text.append(" ");
									text.append(directions[i]);
								}
							} else {
								Log.d(TAG, "run: not find at direction " + i);
							}
						}

						Log.d(TAG,
								"run: true LEN" + (text.length() - getLocalizedString(R.string.line_goes)
										.length()));
						// Spoken only when at least one direction was found.
						if (text.length() > getLocalizedString(R.string.line_goes).length()) {
							getFeelifInstance().TextToSpeech(" " + text.toString(), "graph");
							helpScheduled_SPEAKING = true;
						}
					}

					// before the last step we detect graphs
					if (xmlObject instanceof XmlDataChart) {
						// For a data chart, the first bar containing the touch is described with
						// its value and length.
						XmlDataChart xmlBarChart = ((XmlDataChart) xmlObject);

						for (int i = 0; i < xmlBarChart.getXmlData().size(); i++) {
							if (xmlBarChart.getXmlData().get(i).containsDot(x, y)) {

								Log.d(TAG, "run: SayAboutGaph, true");

								XmlData currData = xmlBarChart.getXmlData().get(i);

								int currentNumFirstValue;
								int currentNumSecondValue;

								// if the width is smaller than height we have a vertical
								// graph
								if (currData.getObjectBounds(Dot.DOT_TYPE.VERTEX).width()
										< currData.getObjectBounds(Dot.DOT_TYPE.VERTEX).height()) {
									// A bar narrower than tall is read as vertical, and its value
									// is the row counted from the bottom; e.g. 20 rows with the
									// finger on row 5 gives 20 - 1 - 5 = 14. Horizontal bars use
									// the column index, and the second value is the bar's length
									// on the matching axis.
									currentNumFirstValue = Feelif.getCalibrationSettings().getDotRows() - 1
											- bestDot.y;
									currentNumSecondValue = (int) currData.getObjectBounds(Dot.DOT_TYPE.VERTEX).height();
								} else {
									currentNumFirstValue = bestDot.x;
									currentNumSecondValue = (int) currData.getObjectBounds(Dot.DOT_TYPE.VERTEX).width();
								}

								// Only the text after the last "%s," of the bar's message is used
								// as the format, filled with the two numbers.
								String[] getTTSSplit = currData
										.getTTSMessage().getMessage(locale).split("%s,");
								getFeelifInstance().TextToSpeech(
										String.format(getTTSSplit[getTTSSplit.length - 1],
												currentNumFirstValue, currentNumSecondValue), "graph");

								helpScheduled_SPEAKING = true;

								break;
							}
						}
					}

					// before the last step we detect graphs
					if (xmlObject instanceof XmlMathChart) {
						// For a math chart, the message of the dot under the touch in the first
						// matching sub-shape is spoken.
						XmlMathChart xmlMathChart = ((XmlMathChart) xmlObject);

						for (int i = 0; i < xmlMathChart.getXmlShapes().size(); i++) {
							if (xmlMathChart.getXmlShapes().get(i).containsDot(x, y)) {

								Log.d(TAG, "run: sayAboutGaph, true");

								Dot currDot = xmlMathChart.getXmlShapes().get(i).getDot(x, y);

								getFeelifInstance().TextToSpeech(currDot.getTTSMessage().getMessage
										(locale));

								helpScheduled_SPEAKING = true;

								return;
							}
						}
					}
				} else {
					// With no object under the finger, Feelif handles the nearest vibrating point,
					// with this surface passed as the VibratingPoint source.
					helpScheduled_SPEAKING = true;
					getFeelifInstance().handleClosestVibratingPoint(XmlDrawingSurface.this, x, y);
				}
			}
		});

		doubleTapDetector =
				new GestureDetector(mWeakActivity.get(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				Log.d(TAG, "onDoubleTap: called.");

				// Only the first pointer's position is used.
				float x = event.getX(0);
				float y = event.getY(0);

				XmlObject xmlObject = getObjectAt(x, y, true);

				if (xmlObject != null) {
					Log.d(TAG, "onDoubleTap: xmlObject found.");

					if ((xmlObject.hasAction(InteractiveObject.EVENT_TYPE.ON_DOUBLE_TAP))) {
						Log.d(TAG, "onDoubleTap: xmlObject with double tap.");

						GoToPageAction action = (GoToPageAction) xmlObject
								.getAction(InteractiveObject.EVENT_TYPE.ON_DOUBLE_TAP);

						// Locks touch handling and marks found speech before talking; the found_
						// utterance completing or failing releases IGNORE_TOUCHES and
						// FOUND_SPEAKING, and finger up releases IGNORE_TOUCHES and
						// IGNORE_DBL_TAP.
						IGNORE_TOUCHES = true;
						FOUND_SPEAKING = true;
						IGNORE_DBL_TAP = true;

						// Cuts off whatever is being spoken so the action message starts at once.
						getFeelifInstance().getTextToSpeech().stop();

						StringBuilder text = new StringBuilder();

						text.append(String.format(action.getTTSMessage().getMessage(locale), xmlObject
								.getTTSMessage()
								.getMessage(locale)));
						if (action.getNextPageId() - 1 >= 0 && action.getNextPageId()
								- 1 < currentDocument.getXmlPages().size()) {
							text.append(String.format(getLocalizedString(R.string.you_will_go_page),
									action.getNextPageId()));
						}

						text.append(" ");
						Log.d(TAG, "onDoubleTap: textToSpeech = " + text.toString());

						// Plays the action's sound first, when it has one, and speaks the text
						// when the sound completes. getSoundResource returns null for the action
						// whose sound was last handed out until a real stop of the player, so a
						// quick repeat speaks without the sound.
						soundWithTextToSpeech(text.toString(),
								"found_" + (action.getNextPageId() - 1),
								getSoundResource(action));

						openWebsiteIfExists(xmlObject, InteractiveObject.EVENT_TYPE.ON_DOUBLE_TAP);

						// The hidden object stays in the list; lookups with visibility checks skip
						// it and allRequiredRemoved counts it.
						if (action.isDisappear()) {
							Log.d(TAG, "onDoubleTap: disappear");

							xmlObject.setVisible(false);
							postInvalidate();
						}
					}
				}

				return true;
			}
		});
	}

	/**
	 * Sets targetUrl from the event's action, or clears it, so a later openingWebsite callback
	 * opens the link of the latest action. The announcement uses the openingWebsite id, and
	 * handleUtterancePass opens the link when it finishes.
	 */
	private void openWebsiteIfExists(XmlObject xmlObject, InteractiveObject.EVENT_TYPE eventType) {

		String url;
		EventMap eventMap = xmlObject.getActions();

		if (eventMap != null) {

			GoToPageAction goToPageAction = (GoToPageAction) eventMap.get(eventType);

			if (goToPageAction != null) {

				url = goToPageAction.getUrl();

				if (url != null && url.length() > 0) {

					targetUrl = "http://" + url;

					Log.d(TAG, "openWebsiteIfExists: url = " + targetUrl);

					String ttsInfoMessage =
							goToPageAction.getTTSMessage().
									getMessagePage(getLocale(), true)
									+ "\n "
									+ getLocalizedString(R.string.opening);

					getFeelifInstance().TextToSpeech(ttsInfoMessage, "openingWebsite");

					return;
				}
			}
		}

		targetUrl = null;
	}

	/**
	 * Returns all dots in the rectangle that have an object to vibrate on.
	 *
	 * @param rect
	 * @return
	 */
	@Override
	public ArrayList<Point> getVibratingPoints(Rect rect) {

		// Scans every dot of the inclusive rectangle, clamping only left and top at 0; e.g. rect
		// (-1, 2, 3, 4) checks columns 0..3 and rows 2..4, 12 dots. A dot is kept when a strict
		// lookup at its screen position finds an object.
		ArrayList<Point> vibratingPoints = new ArrayList<>();

		for (int column = Math.max(0, rect.left); column <= rect.right; column++) {
			for (int row = Math.max(0, rect.top); row <= rect.bottom; row++) {
				Point point = Feelif.getCoordinatesFromDot(new Point(column, row));

				if (getObjectAt(point.x, point.y, true) != null) {
					vibratingPoints.add(new Point(column, row));
				}
			}
		}

		return vibratingPoints;
	}

	/**
	 * While true, stopMediaPlayer leaves the player running and currSoundId untouched; set around
	 * sounds that play before speech.
	 */
	private boolean IGNORE_SOUND;

	/**
	 * Zoom windows in dot coordinates; the top is the shown window and the bottom is the full
	 * grid.
	 */
	private Stack<RectF> zoomRects = new Stack<>();

	/**
	 * Counts the active fingers onScreen
	 */
	private volatile int pointerDownCount = 4;

	/**
	 * True between onMoveDown and onMoveUp; dot down, hover and up handling return early while the
	 * user pans.
	 */
	private boolean userMoving = false;

	/**
	 * Set by onLoadEnded and cleared by destroy; gates touch tracking and the spoken start and
	 * info messages.
	 */
	volatile boolean LOADING_COMPLETED = false;

	/**
	 * Handles touch events: tracks the active fingers and passes the event
	 * to the long press and double tap handling.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		if (LOADING_COMPLETED) {

			// Tracks fingers: the count comes from the event, forced to 1 on first down and to 0
			// when the last finger lifts or the gesture is cancelled. playSound and the playSound
			// utterance only start audio while it is above 0.
			pointerDownCount = event.getPointerCount();

			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				pointerDownCount = 1;
			} else if ((event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event
					.getPointerCount() == 1)
					|| (event.getActionMasked() == MotionEvent.ACTION_CANCEL && event
					.getPointerCount() == 1)
					|| (event.getActionMasked() == MotionEvent.ACTION_UP && event
					.getPointerCount() == 1)) {
				pointerDownCount = 0;
				Log.d(TAG, "onTouchEvent: " + pointerDownCount);

				// Lifting the last finger releases the touch locks even if a found message is
				// still speaking.
				IGNORE_TOUCHES = false;
				IGNORE_DBL_TAP = false;
			}

			Log.d(TAG, "onTouchEvent: going to handle longPress...");

			// View's own handling runs first; the double-tap detector then sees every event so it
			// can time taps.
			boolean result = super.onTouchEvent(event);
			doubleTapDetector.onTouchEvent(event);

			return result;
		}

		// Before loading completes only default handling happens, with no finger tracking or
		// double taps.
		return super.onTouchEvent(event);
	}

	/**
	 * Must be called before this view object gets out of scope.
	 */
	public void destroy() {
		// Clears the load flag first so touch and speech entry points stop, then releases
		// resources; only the current page's tiles are recycled. The media player is released, so
		// this surface must not play sounds afterwards.
		LOADING_COMPLETED = false;
		lineSoundManager.destroy();
		recycleAllBitmaps(page);
		recycleUpperLowerBitmaps();
		loadingListener = null;
		mediaPlayer.release();
	}

	public void setLoadingListener(LoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	private LoadingListener loadingListener;

	/**
	 * Order matters: objects are scaled to this device before masks are hidden and enabled for the
	 * zoom level, the locale is chosen before localized resources and direction names load, and
	 * setPage(0) decodes tiles before sayStart and the first draw.
	 */
	public void onLoadEnded(XmlDocument xmlDocument) {

		setCurrentDocument(xmlDocument);
		LOADING_COMPLETED = true;
		Log.d(TAG, "currentDeviceCalibration: PRO");

		if (mScaleXmlObjects) {
			scaleXmlObjects(currentDocument);
		}

		if (mHideMasks) {
			hideAllMasks();
		}

		handleMasks(currentDocument, currentZoomLevel);

		// handle locales
		if (mAllowLocaleFallBack) {
			HashSet<Locale> supportedLocales = currentDocument.getSupportedLocales();

			for (Locale foundLocale : supportedLocales) {
				Log.d(TAG, "onLoadEnded: foundLocale: " + foundLocale.getDisplayLanguage());
			}

			Log.d(TAG, "onLoadEnded: total locales found = " + supportedLocales.size());

			Locale currentLocale = Feelif.getCurrentLocaleSimplified(getContext());

			// The device locale wins when the document supports it or declares none; otherwise
			// English, otherwise whichever locale the set's iterator yields first, and speech is
			// switched to match.
			if (supportedLocales.contains(currentLocale) || supportedLocales.size() == 0) {

				locale = currentLocale;

			} else if (supportedLocales.contains(Locale.ENGLISH)) {

				locale = Locale.ENGLISH;
				getFeelifInstance().changeTtsLanguageAndLocale(mWeakActivity.get(), locale);

			} else {
				locale = supportedLocales.iterator().next();
				getFeelifInstance().changeTtsLanguageAndLocale(mWeakActivity.get(), locale);
			}

		} else {
			locale = Feelif.getCurrentLocaleSimplified(getContext());
		}

		setLocalizedResources(mWeakActivity.get(), locale);
		// Localized direction names indexed by the 0..7 direction numbers used in the long-press
		// handler, which reads up to eight entries.
		directions = getLocalizedStringArray(R.array.directions);

		setPage(0);
		sayStart(false);
		invalidate();

		if (loadingListener != null) {
			loadingListener.loadingCompleted();
		}
	}

	/**
	 * Ascending z-order; Collections.sort is stable, so objects with equal z-orders keep their
	 * relative order.
	 */
	private void sortByZOrder(ArrayList<XmlObject> xmlObjects) {
		Collections.sort(xmlObjects, new Comparator<XmlObject>() {
			@Override
			public int compare(XmlObject o1, XmlObject o2) {
				if (o1.getZOrder() > o2.getZOrder()) {
					return 1;
				}
				if (o1.getZOrder() < o2.getZOrder()) {
					return -1;
				}
				return 0;
			}
		});
	}

	/**
	 * Afterwards z-orders are unique and contiguous from 0; e.g. z-orders 2, 5, 9 become 0, 1, 2.
	 */
	public void fixZOrders(XmlPage xmlPage) {
		Log.d(TAG, "fixZOrders: called.");

		ArrayList<XmlObject> xmlObjects = xmlPage.getXmlObjects();
		sortByZOrder(xmlObjects);

		for (int i = 0; i < xmlObjects.size(); i++) {
			XmlObject xmlObject = xmlObjects.get(i);
			xmlObject.setZOrder(i);
		}
	}

	/**
	 * On utterance fail recover all.
	 */
	public void handleUtteranceFail() {
		// Drops the speaking and lock flags so a failed utterance cannot leave touches ignored; no
		// page change happens.
		FOUND_SPEAKING = false;
		IGNORE_TOUCHES = false;
		TTS_SPEAKING = false;
	}

	/**
	 * On utterance pass handle what comes after the spoken text.
	 */
	public void handleUtterancePass(String utteranceId, boolean onlyWhenHelpScheduled) {
		// Dispatches on the id given when the speech was started: found_<index> may change page,
		// info ends start or info speech, graph keeps help speech scheduled, playSound;<n> starts
		// the pending sound, openingWebsite opens the stored link.
		Log.d(TAG, "handleUtterancePass: called with utteranceId = " + utteranceId);

		// Uses contains, so any id holding found takes this branch; the part after the first
		// underscore must parse as an integer, e.g. found_2 gives 2 and found_-1 gives -1.
		if (utteranceId.contains("found")) {
			Log.d(TAG, "handleUtterancePass: found");
			FOUND_SPEAKING = false;
			IGNORE_TOUCHES = false;

			// we found something
			int nextPageId = Integer.parseInt(utteranceId.split("_")[1]);
			Log.d(TAG, "handleUtterancePass: nextPage = " + nextPageId);

			// An index of -1 or past the end keeps the page but still checks page actions. Zoom is
			// reset first so a new page opens at the full grid.
			if (nextPageId >= 0 && nextPageId < currentDocument.getXmlPages().size()) {
				// there is a next Page to show
				resetZoom();
				page = nextPageId;
				Log.d(TAG, "handleUtterancePass: moving to page " + page);

				setPage(page);
				postInvalidate();
				sayStart(false);
			}

			// Runs after any page change, so it tests the all-required-removed action of the page
			// now shown.
			checkPageActions();

			helpScheduled_SPEAKING = false;
		} else if (utteranceId.equals("info")) {
			// additional info
			IGNORE_TOUCHES = false;
			TTS_SPEAKING = false;
		} else if (utteranceId.equals("graph")) {

			//say graph options
			helpScheduled_SPEAKING = true;

		} else if (utteranceId.contains("playSound")
				&& (!onlyWhenHelpScheduled || helpScheduled_SPEAKING)) {

			// Starts the sound only when a finger is still down and the id is that of the newest
			// pending sound, so ids from older requests are dropped; with onlyWhenHelpScheduled it
			// also needs help speech to be scheduled.
			Log.d(TAG, "handleUtterancePass: play sound detected.");

			int currSoundId = Integer.parseInt(utteranceId.split(";")[1]);

			// play music
			if (pointerDownCount > 0 && pendingSoundResource != null
					&& currSoundId == pendingSoundResourceId) {

				// custom;<name> values are played from a file by name, the rest from raw app
				// resources; both loop until stopped.
				if (pendingSoundResource.contains("custom;")) {

					playSound(false, pendingSoundResource.split(";")[1], true);

				} else {
					playSound(true, pendingSoundResource, true);
				}
			}
		} else if ("openingWebsite".equals(utteranceId)) {
			// opening website
			openUrl(targetUrl);
		}
	}

	public Feelif getFeelifInstance() {
		return feelif;
	}

	public void handleNothing() {
		handleNothing(false);
	}

	/**
	 * Help or detail speech in progress that moving to another dot may cut off.
	 */
	public boolean helpScheduled_SPEAKING = false;
	/**
	 * Start or info speech is running; handleNothing then leaves speech alone.
	 */
	public boolean TTS_SPEAKING = false;
	/**
	 * A found or action message is speaking; textToSpeechWithSound drops object speech and
	 * handleNothing leaves the message alone.
	 */
	public boolean FOUND_SPEAKING = false;
	/**
	 * Starts true, so long presses are ignored until the first release described in the long-press
	 * handler.
	 */
	public boolean IGNORE_TOUCHES = true;
	/**
	 * Set by a double tap; object speech is dropped until the finger lifts.
	 */
	public boolean IGNORE_DBL_TAP = false;

	/**
	 * Display name of the pattern now vibrating; a shape or tile whose pattern has the same name
	 * does not restart it.
	 */
	public String currVibration = "";

	/**
	 * The one player shared by every sound path; playSound resets it for each sound and destroy
	 * releases it.
	 */
	public final MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Hash of the dot or object last spoken, -1 for none; stops the same thing from being spoken
	 * again while the finger stays on it.
	 */
	public int currTTSId = -1;
	/**
	 * Hash of the object last announced as a whole, so moving between its message-less parts does
	 * not repeat its message.
	 */
	public int currTTSPid = -1;
	/**
	 * Hash of the object or action whose sound was last handed out, -1 for none; a real stop of
	 * the player resets it.
	 */
	private int currSoundId = -1;

	/**
	 * Stops the direction sound manager, the media player and all the vibrations.
	 */
	public void handleNothing(boolean force) {

		Log.d(TAG, "handleNothing: called.");

		currTTSId = -1;
		currTTSPid = -1;
		currIntensity = -1;

		// Speech is stopped only for help speech not protected by a found or start/info message,
		// or when forced.
		if ((helpScheduled_SPEAKING && !FOUND_SPEAKING && !TTS_SPEAKING) || force) {

			Log.d(TAG, "handleNothing: stopping TTS 1");

			getFeelifInstance().getTextToSpeech().stop();
			helpScheduled_SPEAKING = false;
		}

		// Vibration, line tones and the media player are stopped every time, the player only when
		// IGNORE_SOUND is off.
		getFeelifInstance().stopVibrate();
		lineSoundManager.stopMusic();

		Log.d(TAG, "handleNothing: stop 0");
		stopMediaPlayer();

		// Resets the change detectors so the next dot starts fresh.
		currVibration = "";
		prevDotTouched = null;
		previousColorName = "";
		currVibExp = "";
		flatVib = false;
		directionsAtDot.clear();
	}

	public void checkPageActions() {
		Log.d(TAG, "checkPageActions: called.");

		// allRequiredRemoved runs only when the page has the action, and it disarms itself, so the
		// message is spoken once per page visit.
		if (getCurrentPage().hasAction(InteractiveObject.EVENT_TYPE_PAGE.ON_ALL_REQUIRED_REMOVED)
				&& allRequiredRemoved()) {

			GoToPageAction action = (GoToPageAction) getCurrentPage()
					.getAction(InteractiveObject.EVENT_TYPE_PAGE.ON_ALL_REQUIRED_REMOVED);

			// start finish state
			FOUND_SPEAKING = true;
			IGNORE_TOUCHES = true;

			StringBuilder text = new StringBuilder();

			// The action message is filled with the localized all-objects phrase instead of an
			// object name.
			text.append(String.format(action.getTTSMessage().getMessage(locale),
					getLocalizedString(R.string.all_objects)));

			if (action.getNextPageId() - 1 >= 0 && action.getNextPageId() - 1 < getCurrentDocument()
					.getXmlPages().size()) {
				text.append(" ");
				text.append(String.format(getLocalizedString(R.string.you_will_go_page), action
						.getNextPageId()));
			}

			Log.d(TAG, "checkPageActions: text = " + text.toString());

			// The found_ id makes handleUtterancePass switch to the target page when the message
			// ends.
			getFeelifInstance().TextToSpeech(text.toString(), "found_" + String.valueOf(action
					.getNextPageId() - 1));

		}
	}

	/**
	 * A header with the bar count, then one sentence per bar with its name and width in dots
	 * truncated to an int; e.g. a bar 6.7 wide reads 6.
	 */
	public String getHorizontalGraphInfo(XmlHorizontalBarChart xmlBarChart) {
		StringBuilder text = new StringBuilder();

		text.append(String.format(getLocalizedString(R.string.info_horizontal_bar_chart),
				xmlBarChart.getXmlData().size()));

		for (int i = 0; i < xmlBarChart.getXmlData().size(); i++) {

			XmlShape currData = xmlBarChart.getXmlData().get(i);

			text.append(String.format(getLocalizedString(R.string.info_bar_length_hor),
					currData.getObjectName(), (int) currData.getObjectBounds(Dot.DOT_TYPE.VERTEX).width()));
		}

		return text.toString();
	}

	/**
	 * Same as the horizontal version but reports each bar's height.
	 */
	public String getVerticalGraphInfo(XmlVerticalBarChart xmlBarChart) {
		StringBuilder text = new StringBuilder();

		text.append(String.format(getLocalizedString(R.string.info_vertical_bar_chart),
				xmlBarChart.getXmlData().size()));

		for (int i = 0; i < xmlBarChart.getXmlData().size(); i++) {

			XmlShape currData = xmlBarChart.getXmlData().get(i);

			text.append(String.format(getLocalizedString(R.string.info_bar_length_ver),
					currData.getObjectName(), (int) currData.getObjectBounds(Dot.DOT_TYPE.VERTEX).height()));
		}

		return text.toString();
	}

	/**
	 * Also prepends summaries of the first horizontal and the first vertical bar chart on the
	 * page, then a newline, then previous and next hints when the page allows swipe messages.
	 */
	public String getNextPreviousPage() {
		StringBuilder text = new StringBuilder();

		XmlHorizontalBarChart xmlBarChart = pageHasHorizontalGraphType(currentDocument
				.getXmlPage(page));

		if (xmlBarChart != null) {
			text.append(getHorizontalGraphInfo(xmlBarChart));
		}

		XmlVerticalBarChart xmlBarChart2 = pageHasVerticalGraphType(currentDocument
				.getXmlPage(page));

		if (xmlBarChart2 != null) {
			text.append(getVerticalGraphInfo(xmlBarChart2));
		}

		text.append("\n");

		if (hasPreviousPage() && currentDocument.getXmlPage(page).hasSwipeMessages()) {
			text.append(getLocalizedString(R.string.info_previous_page));
		}

		if (hasNextPage() && currentDocument.getXmlPage(page).hasSwipeMessages()) {
			text.append(getLocalizedString(R.string.info_next_page));
		}

		return text.toString();
	}

	/**
	 * Returns the first match in list order; a page with several such charts describes only the
	 * first.
	 */
	public XmlHorizontalBarChart pageHasHorizontalGraphType(XmlPage currentPage) {
		for (XmlObject xmlObject : currentPage.getXmlObjects()) {
			if (xmlObject instanceof XmlHorizontalBarChart) {
				return (XmlHorizontalBarChart) xmlObject;
			}
		}

		return null;
	}

	public XmlVerticalBarChart pageHasVerticalGraphType(XmlPage currentPage) {
		for (XmlObject xmlObject : currentPage.getXmlObjects()) {
			if (xmlObject instanceof XmlVerticalBarChart) {
				return (XmlVerticalBarChart) xmlObject;
			}
		}

		return null;
	}

	/**
	 * Handles XmlObject on the given dot.
	 *
	 * @param xmlObject  XmlObject to handle
	 * @param x          horizontal dot index
	 * @param y          vertical dot index
	 * @param coordinate screen coordinate of the dot
	 */
	public void handleXmlObject(XmlObject xmlObject, int x, int y, Point coordinate) {

		// currentDot is in dot indexes, coordinate is that dot's screen position.
		Point currentDot = new Point(x, y);

		// send current xmlObject to listener
		if (drawingSurfaceActionListener != null) {
			// The listener is told about every handled object, before any output.
			drawingSurfaceActionListener.onHandleXmlObject(xmlObject.getIdentifier());
		}

		// Shapes and tiles: a dot with its own message wins, then an empty spot of a dot-filled
		// tile silences output, then the whole object's message.
		if (xmlObject instanceof XmlShape || xmlObject instanceof XmlTile) {
			Dot pointedDot;

			if (xmlObject instanceof XmlShape) {
				pointedDot = ((XmlShape) xmlObject).getDot(coordinate.x,
						coordinate.y);

			} else {
				pointedDot = ((XmlTile) xmlObject).getDot(coordinate.x,
						coordinate.y);
			}

			Log.d(TAG, "handleXmlObject:  XmlShape / XmlTile dot: " + pointedDot);

			// The dot is spoken only when it was not the last thing spoken, isUnchangedTextSound
			// is false for the locale, and it has a message.
			if (pointedDot != null
					&& pointedDot.hashCode() != currTTSId
					&& !pointedDot.isUnchangedTextSound(locale, true)
					&& pointedDot.getTTSMessage() != null) {

				Log.d(TAG, "handleXmlObject: stop 1");
				stopMediaPlayer();

				// currTTSPid keeps its value, so returning to a plain part of an object already
				// announced stays silent.
				currTTSId = pointedDot.hashCode();
				textToSpeechWithSound(getMessage(pointedDot),
						getSoundResource(xmlObject, coordinate));

			} else if (xmlObject instanceof XmlTile && pointedDot == null
					&& ((XmlTile) xmlObject).isFilledWithDots()) {

				// A tile filled with dots but without a dot here is treated as empty space and
				// everything stops.
				Log.d(TAG, "handleXmlObject: drawing dot null");
				handleNothing();

			} else if (xmlObject.hashCode() != currTTSId
					&& xmlObject.hashCode() != currTTSPid) {

				// Both detectors must differ, so neither the last spoken dot nor the last
				// announced object repeats.
				Log.d(TAG, "handleXmlObject: stop 2");
				stopMediaPlayer();

				currTTSId = xmlObject.hashCode();
				currTTSPid = xmlObject.hashCode();
				textToSpeechWithSound(getMessage(xmlObject),
						getSoundResource(xmlObject, coordinate));
			}

		} else {

			// Each bar containing the coordinate is announced once, with the localized vertical or
			// horizontal bar text.
			if (xmlObject instanceof XmlDataChart) {
				XmlDataChart xmlDataChart = (XmlDataChart) xmlObject;

				for (int i = 0; i < xmlDataChart.getXmlData().size(); i++) {

					if (xmlDataChart.getXmlData().get(i)
							.containsDot(coordinate.x, coordinate.y)) {

						XmlData xmlData = xmlDataChart.getXmlData().get(i);

						if (xmlData.hashCode() != currTTSId
								&& xmlData.hashCode() != currTTSPid) {

							Log.d(TAG, "handleXmlObject: stop 3");
							stopMediaPlayer();

							String message;

							if (xmlDataChart instanceof XmlVerticalBarChart) {
								message = String
										.format(getLocalizedString(R.string.bar_vert),
												xmlData.getObjectName());

							} else {
								message = String
										.format(getLocalizedString(R.string.bar_hori),
												xmlData.getObjectName());
							}

							textToSpeechWithSound(message,
									getSoundResource(xmlData, coordinate));

							currTTSId = xmlData.hashCode();
							currTTSPid = xmlData.hashCode();
						}
					}
				}

			} else if (xmlObject.hashCode() != currTTSId) {

				// Other objects: text objects speak their raw text, the rest their message.
				Log.d(TAG, "handleXmlObject: stop 4");
				stopMediaPlayer();

				currTTSId = xmlObject.hashCode();

				if (xmlObject instanceof XmlText) {
					XmlText text = (XmlText) xmlObject;
					textToSpeechWithSound(text.getText(),
							getSoundResource(xmlObject, coordinate));

				} else {
					textToSpeechWithSound(getMessage(xmlObject),
							getSoundResource(xmlObject, coordinate));
				}

				currTTSPid = xmlObject.hashCode();
			}
		}

		// The normal vibrations run only when experimental ones are off; those come from
		// handleDirectionSound instead.
		if (!mUseExperimentalVibrations) {
			handleVibration(currentDot, xmlObject, coordinate);
		}

		// && binds tighter than ||, so this is either a shape with an ON_FIND action or a tile
		// shown as edges.
		if (xmlObject instanceof XmlShape
				&& xmlObject.hasAction(InteractiveObject.EVENT_TYPE.ON_FIND)
				|| xmlObject instanceof XmlTile
				&& ((XmlTile) xmlObject).getShowModeEdges() == XmlTile.SHOW_MODE.EDGES) {
			//check the complete XmlShape
			handleXmlShapeWithActionFind(xmlObject, x, y, false);

		} else if (xmlObject instanceof XmlDataChart) {
			// check the objects on the given coordinates
			for (XmlData xmlData : ((XmlDataChart) xmlObject).getXmlData()) {
				// Every bar containing the coordinate gets direction tones and found tracking.
				if (xmlData.containsDot(coordinate.x, coordinate.y)) {
					handleXmlData(xmlData, x, y);
				}
			}
		} else if (xmlObject instanceof XmlMathChart) {

			// Only geometric sub-shapes are handled. A sub-shape named e, in any case, without its
			// own ON_FIND takes the chart's ON_FIND action for good before being handled in
			// graph-sound mode.
			for (XmlShape xmlBarChart : ((XmlMathChart) xmlObject).getXmlShapes()) {
				if (xmlBarChart.containsDot(coordinate.x, coordinate.y) && xmlBarChart instanceof
						XmlGeometricShape) {

					//handle special condition on "e" text object
					if (xmlObject.hasAction(InteractiveObject.EVENT_TYPE.ON_FIND) &&
							!xmlBarChart.hasAction(InteractiveObject.EVENT_TYPE.ON_FIND) &&
							xmlBarChart.getObjectName().equalsIgnoreCase("e")) {

						//set the parent action onto the shape
						xmlBarChart.setAction(InteractiveObject.EVENT_TYPE.ON_FIND,
								xmlObject.getAction(InteractiveObject.EVENT_TYPE.ON_FIND));

						Log.d(TAG, "handleXmlObject: xmlBarChart = " + xmlBarChart.getObjectName());
					}

					handleXmlShapeWithActionFind(xmlBarChart, x, y, true);

				}
			}
		}

		// Stored after every handler ran, so the next call compares against this dot.
		prevDotTouched = currentDot;
	}

	/**
	 * Last grayscale intensity vibrated on a tile; -1 means none.
	 */
	public int currIntensity = -1;

	public void handleVibration(Point currentDot, XmlObject xmlObject,
								Point coordinate) {
		// only play vibrations when new dot touched
		if (!Utils.isSameDot(prevDotTouched, currentDot)) {

			// Nothing happens while the finger stays on the dot handled last.
			Log.d(TAG, "handleVibration: not the same dot.");

			if (xmlObject instanceof XmlShape) {

				// if XmlShape is mask and is type transparent
				// vibrate the XmlObject bellow
				if (((XmlShape) xmlObject).isTypeMask()
						&& ((XmlShape) xmlObject).getVibrationResource()
						.getPatternType()
						.equals(Feelif.VIBRATION_PATTERN.VIBRATION_TRANSPARENT)) {

					// A transparent mask passes the vibration to the object beneath it; with
					// nothing beneath, the recursive call vibrates nothing.
					XmlObject xmlObjectBellow = getXmlObjectBellow(xmlObject,
							coordinate);
					handleVibration(currentDot, xmlObjectBellow, coordinate);

				} else {

					//check if any dot contained
					Dot xmlShapeDot = ((XmlShape) xmlObject).getDot(coordinate.x, coordinate.y);

					// A dot's own vibration wins over the shape's; otherwise the shape pattern
					// starts only when its name differs from the one running, and an OFF pattern
					// stops vibration.
					if (xmlShapeDot != null && !xmlShapeDot.isUnchanged(locale) && xmlShapeDot
							.getVibrationResource() != null) {

						Log.d(TAG, "handleVibration: vibrate dot bellow");

						//use contained dot intensity
						getFeelifInstance().Vibrate(xmlShapeDot.getVibrationResource(), 0);
						currVibration = xmlShapeDot.getVibrationResource().getDisplayName();

					} else if (!currVibration.equals(((XmlShape) xmlObject)
							.getVibrationResource().getDisplayName())) {

						Log.d(TAG, "handleVibration: vibrate vib pattern");

						if (((XmlShape) xmlObject).getVibrationResource()
								.getPatternType()
								.equals(Feelif.VIBRATION_PATTERN.VIBRATION_OFF)) {

							Log.d(TAG, "handleVibration: stop vibrate");

							currVibration = "";
							getFeelifInstance().stopVibrate();

						} else {

							Log.d(TAG, "handleVibration: vibrate vib pattern: " + ((XmlShape)
									xmlObject).getVibrationResource().getDisplayName());

							getFeelifInstance()
									.Vibrate(((XmlShape) xmlObject)
											.getVibrationResource(), 0);
							currVibration = ((XmlShape) xmlObject)
									.getVibrationResource().getDisplayName();
						}
					}
				}

			} else if (xmlObject instanceof XmlMathChart) {

				// Each sub-shape under the coordinate vibrates with its dot's or its own pattern
				// on every new dot; currVibration is not updated on this path.
				for (int i = 0; i < ((XmlMathChart) xmlObject).getXmlShapes().size(); i++) {
					if (((XmlMathChart) xmlObject).getXmlShapes().get(i)
							.containsDot(coordinate.x, coordinate.y)) {

						XmlGeometricShape xmlGeometricShape = ((XmlMathChart) xmlObject)
								.getXmlShapes().get(i);

						// try to get dot and its pattern bellow
						Dot currDot = xmlGeometricShape.getDot(coordinate.x, coordinate.y);

						if (currDot != null &&
								!currDot.isUnchanged(locale) &&
								currDot.getVibrationResource() != null) {

							Log.d(TAG, "handleVibration: vibrate dot bellow");
							getFeelifInstance().Vibrate(currDot.getVibrationResource().getPattern(), 0);

						} else {

							if (xmlGeometricShape.getVibrationResource()
									.getPatternType()
									.equals(Feelif.VIBRATION_PATTERN.VIBRATION_OFF)) {
								getFeelifInstance().stopVibrate();
							} else {
								getFeelifInstance().Vibrate(
										xmlGeometricShape.getVibrationResource().getPattern(), 0);
							}
						}
					}
				}

			} else if (xmlObject instanceof XmlTile) {

				XmlTile xmlTile = (XmlTile) xmlObject;
				Dot currentXmlTileDot = xmlTile.getDot(coordinate.x, coordinate.y);

				Log.d(TAG, "handleVibration: XmlTile dot: " + currentXmlTileDot);

				// On a grayscale tile, dot patterns carry names of the form intensity_<n>, parsed
				// to n; e.g. intensity_7 gives 7. A new vibration starts only when the intensity
				// changes.
				if (currentXmlTileDot != null
						&& currentXmlTileDot.getVibrationResource() != null
						&& (xmlTile.getShowMode() == XmlTile.SHOW_MODE.GRAYSCALE)) {

					// we have intensities
					int currentXmlTileDotIntensity = Integer
							.parseInt(currentXmlTileDot.getVibrationResource()
									.getDisplayName().replaceAll("intensity_", ""));

					Log.d(TAG, "handleVibration: dot intensity = " + currentXmlTileDotIntensity);

					if (currIntensity != currentXmlTileDotIntensity) {

						Log.d(TAG, "handleVibration: vibrate dot for XmlTile, " + currentXmlTileDot
								.getVibrationResource().getDisplayName());

						getFeelifInstance().Vibrate(currentXmlTileDot.getVibrationResource(), 0);
						currIntensity = currentXmlTileDotIntensity;
						currVibration = currentXmlTileDot.getVibrationResource().getDisplayName();

						// Returning early skips the reset below, so currIntensity keeps the value
						// just set.
						return;
					}

				} else if (currentXmlTileDot == null) {

					// No tile dot under the finger stops everything.
					Log.d(TAG, "handleVibration: XmlTile second.");
					handleNothing();

				} else if (xmlObject.getVibrationResource() != null &&
						!currVibration.equals(xmlObject.getVibrationResource().getDisplayName())) {

					// Other tile dots fall back to the tile's own pattern, started only when its
					// name differs from the one running.
					Log.d(TAG, "handleVibration: XmlTile third.");
					getFeelifInstance().Vibrate(xmlObject.getVibrationResource(), 0);
					currVibration = xmlObject.getVibrationResource().getDisplayName();
				}

			} else if (xmlObject != null) {

				// Any other object: an OFF pattern stops vibration, any other pattern is started.
				Log.d(TAG, "handleVibration: vibrate vib pattern");

				if (xmlObject.getVibrationResource().getPatternType()
						.equals(Feelif.VIBRATION_PATTERN.VIBRATION_OFF)) {

					Log.d(TAG, "handleVibration: stop vibrate");

					getFeelifInstance().stopVibrate();

				} else {

					Log.d(TAG, "handleVibration: vibrate vib pattern: " + xmlObject
							.getVibrationResource().getDisplayName());

					getFeelifInstance().Vibrate(
							xmlObject.getVibrationResource(), 0);
					currVibration = xmlObject.getVibrationResource()
							.getDisplayName();
				}
			}

			// Every path except the grayscale start clears the intensity, so coming back to a tile
			// vibrates again.
			currIntensity = -1;
		}
	}

	/**
	 * Handles sound, text messages, vibrations for actions on find on XmlShape
	 *
	 * @param xmlObject
	 * @param x
	 * @param y
	 */
	public void handleXmlShapeWithActionFind(XmlObject xmlObject, int x, int y, boolean dataSound) {
		Log.d(TAG, "handleXmlShapeWithActionFind: called.");

		Point currentDot = new Point(x, y);
		// Direction tones play only when the object has no instrument sound and the dot lies on
		// its edge.
		Point currentCoord = Feelif.getCoordinatesFromDot(currentDot);

		// direction sounds only when no sound resource is set and we are on the edge
		if (xmlObject.getSoundResource().getSoundResource()
				.equals(InstrumentalSoundResource.INSTRUMENT.NONE)
				&& xmlObject.isOnTheEdge(new Dot(x, y, Dot.DOT_TYPE.VERTEX))) {

			// 1. load prev dot if necessary
			if (prevDotTouched == null) {

				// On entry with no previous dot, the object's last found dot stands in; if that is
				// the current dot, tones play as if there were no previous dot, so every direction
				// counts.
				prevDotTouched = xmlObject.getLastFoundDot();

				// 2. check if in same dot (when we re-enter)
				if (Utils.isSameDot(prevDotTouched, currentDot)) {
					prevDotTouched = null;
					handleDirectionSound(getFeelifInstance(), lineSoundManager,
							xmlObject, currentDot, prevDotTouched,
							currentCoord, dataSound);

					prevDotTouched = currentDot;
				}
			}

			// Tones play only on a new dot, and the dot is then remembered.
			if (!Utils.isSameDot(prevDotTouched, currentDot)) {
				handleDirectionSound(getFeelifInstance(), lineSoundManager,
						xmlObject, currentDot, prevDotTouched, currentCoord,
						dataSound);

				prevDotTouched = currentDot;
			}
		}

		// Runs on every call, including repeats on the same dot.
		handleAction(xmlObject, x, y);
	}

	/**
	 * Handles over Findable XmlObjects that have ON_FIND action possible to activate
	 *
	 * @param findable
	 * @param x        at which an object is at
	 * @param y        at which an object is at
	 */
	public void handleAction(InteractiveObject.Findable findable, int x, int y) {

		// The dot is recorded as found only when the object has an ON_FIND action.
		if (findable.hasAction(InteractiveObject.EVENT_TYPE.ON_FIND)) {
			findable.dotFound(new Dot(x, y, Dot.DOT_TYPE.VERTEX));
		}

		Log.d(TAG, "handleAction: " +
				findable.hasAction(InteractiveObject.EVENT_TYPE.ON_FIND) + ", " +
				findable.hasBeenFound(.85f));

		// Fires once hasBeenFound with 0.85 returns true; resetFound right after keeps it from
		// firing again on the next dot.
		if (findable.hasAction(InteractiveObject.EVENT_TYPE.ON_FIND) &&
				findable.hasBeenFound(.85f)) {

			Log.d(TAG, "handleAction :found");

			getFeelifInstance().stopVibrate();
			findable.resetFound();
			XmlObject xmlObject = (XmlObject) findable;

			GoToPageAction action = (GoToPageAction) xmlObject.
					getAction(InteractiveObject.EVENT_TYPE.ON_FIND);

			String hint = xmlObject.getTTSMessage().getMessage(locale);

			// From here on touches and object speech are locked until the found_ utterance ends or
			// fails.
			FOUND_SPEAKING = true;
			IGNORE_TOUCHES = true;

			getFeelifInstance().stopVibrate();
			lineSoundManager.stopMusic();

			// A short vibration pattern and the beep_beep raw sound, played without looping.
			getFeelifInstance().Vibrate(new long[]{100, 150, 100, 200}, -1);
			playSound(true, "beep_beep", false);

			StringBuilder text = new StringBuilder();
			text.append(String.format(action.getTTSMessage().getMessage(locale), hint));
			if (action.getNextPageId() - 1 >= 0 && action.getNextPageId() - 1 <
					currentDocument.getXmlPages().size()) {
				text.append(String.format(getLocalizedString(R.string.you_will_go_page), action
						.getNextPageId()));
			}

			// The found_ id makes handleUtterancePass switch to the target page when the message
			// ends.
			getFeelifInstance().TextToSpeech(text.toString(), "found_" +
					String.valueOf(action.getNextPageId() - 1));

			// open URL if any
			openWebsiteIfExists(xmlObject, InteractiveObject.EVENT_TYPE.ON_FIND);

			// The object disappears after being found when its action says so; invalidate below
			// redraws it away.
			if (action.isDisappear()) {
				xmlObject.setVisible(false);
			}
		}

		invalidate();
	}

	/**
	 * Handles sound and found state for XmlData
	 *
	 * @param xmlData for which the event is
	 * @param x
	 * @param y
	 */
	public void handleXmlData(XmlData xmlData, int x, int y) {
		// Unlike the shape path, this needs no edge or sound check; every new dot plays tones.
		Point currentDot = new Point(x, y);
		Point currentCoord = Feelif.getCoordinatesFromDot(currentDot);

		if (!Utils.isSameDot(prevDotTouched, currentDot)) {

			int direction;

			// Bars narrower than tall only track up or down movement, others only left or right.
			if (xmlData.getObjectBounds(Dot.DOT_TYPE.DRAWING).width() < xmlData
					.getObjectBounds(Dot.DOT_TYPE.DRAWING).height()) {

				direction = Feelif.Directions.getDirectionUpDown(currentDot, prevDotTouched);

			} else {
				direction = Feelif.Directions.getDirectionLeftRight(currentDot, prevDotTouched);
			}

			boolean playedSound = false;

			// look which direction to play
			if (direction != -1) {

				for (int i = 0; i < 8; i++) {
					if (i != direction) {
						// The bounds test uses dot indexes, while hasDotAtDirection is asked with
						// the screen coordinate.
						if (y >= 0
								&& x >= 0
								&& x < Feelif
								.getCalibrationSettings()
								.getDotColumns()
								&& y < Feelif
								.getCalibrationSettings()
								.getDotRows()
								&& xmlData.hasDotAtDirection(currentCoord
										.x, currentCoord.y, i)) {

							int xmlDataSourceColor = xmlData
									.getBorderColor();

							// Both branches play the bar's border colour, on a vertex or not.
							if (xmlData.isVertex(currentCoord.x,
									currentCoord.y)) {
								lineSoundManager.playMusic(xmlData.getBorderColor(), i);
							} else {

								lineSoundManager.playMusic(
										xmlDataSourceColor, i);
							}

							playedSound = true;
						}
					}
				}
			}

			// With no continuing direction, or on the first touch, all eight tones play.
			if (!playedSound) {
				for (int i = 0; i < 8; i++) {
					lineSoundManager.playMusic(xmlData.getBorderColor(), i);
				}
			}
		}

		// The previous dot and found state are updated on every call, even on the same dot.
		prevDotTouched = currentDot;
		xmlData.dotFound(new Dot(x, y, Dot.DOT_TYPE.VERTEX));
		invalidate();
	}

	/**
	 * Finds XmlObject bellow current XmlObject.
	 *
	 * @param xmlObject XmlObject to check
	 * @param coordinate coordinate at which an object is located
	 * @return found xmlObject bellow
	 */
	private XmlObject getXmlObjectBellow(XmlObject xmlObject,
										 Point coordinate) {

		// Relies on getObjectAtAfter, so only visible objects after this one in list order are
		// found.
		int x = coordinate.x;
		int y = coordinate.y;

		return getObjectAtAfter(x, y, xmlObject);
	}

	public boolean isLoading() {
		return !LOADING_COMPLETED;
	}

	public void sayInfo() {

		if (LOADING_COMPLETED) {

			// Locks touches and protects the speech from handleNothing until the info utterance
			// ends.
			IGNORE_TOUCHES = true;
			TTS_SPEAKING = true;

			// Fills the title, the one-based page number and the page count; e.g. page index 0 of
			// 4 pages reads 1 and 4.
			String textToSpeech = String.format(getLocalizedString(R.string.tts_info_message),
					getCurrentDocument().getDisplayTitleForLocale(locale, true), page + 1,
					getCurrentDocument().getXmlPages().size()) + "\n";

			String startPageText = getCurrentPage().getOnInfoTTSMessage().getMessagePage
					(locale, true);

			// we add some more help
			String nextPreviousPageText = getNextPreviousPage();

			textToSpeech += startPageText + nextPreviousPageText;

			Log.d(TAG, "sayInfo: info message: " + textToSpeech);

			getFeelifInstance().TextToSpeech(textToSpeech, "info");

			// TTS_SPEAKING is set above, so this call stops sounds and vibration without stopping
			// the message just started.
			handleNothing();
		}
	}

	public void sayStart(boolean withDefaultMessage) {

		if (LOADING_COMPLETED) {

			IGNORE_TOUCHES = true;
			TTS_SPEAKING = true;

			String textToSpeech = String.format(getLocalizedString(R.string.tts_start_message),
					getCurrentDocument().getDisplayTitleForLocale(locale, true), page + 1,
					getCurrentDocument().getXmlPages().size()) + "\n";

			String startPageText = getCurrentPage().getOnStartTTSMessage().getMessagePage
					(locale, true);

			// we add some more help
			String nextPreviousPageText = getNextPreviousPage();

			textToSpeech += startPageText + nextPreviousPageText;

			// With the default message the start text is queued, so the next or back word spoken
			// by pageForward or pageBackward is heard first.
			if (withDefaultMessage) {
				getFeelifInstance().TextToSpeechQueue(textToSpeech, "info");

			} else {
				getFeelifInstance().TextToSpeech(textToSpeech, "info");
			}

			Log.d(TAG, "sayStart: info message: " + textToSpeech);

			handleNothing();
		}
	}

	public void sayZoomIn() {
		// Announces the magnification as 2 to the power of the zoom level; e.g. level 2 reads 4.
		getFeelifInstance().TextToSpeech(getLocalizedString(R.string.info_fb_zooming_in,
				(int) Math.pow(2, getCurrentZoomLevel())));
	}

	public void sayZoomOut() {

		// Level 0 is announced as the original size instead of a factor.
		if (getCurrentZoomLevel() == 0) {
			getFeelifInstance().TextToSpeech(getLocalizedString(R.string.info_fb_zooming_out_original));

		} else {
			getFeelifInstance().TextToSpeech(getLocalizedString(R.string.info_fb_zooming_out,
					(int) Math.pow(2, getCurrentZoomLevel())));
		}
	}

	private void setLocalizedResources(Context context, Locale currentLocale) {

		Configuration entryConfiguration = context.getResources().getConfiguration();

		// A copy, so the app's own configuration is not changed; the context built from it serves
		// strings for the chosen locale only.
		Configuration configuration = new Configuration(entryConfiguration);
		configuration.setLocale(currentLocale);

		Context localizedContext = context.createConfigurationContext(configuration);
		localizedResources = localizedContext.getResources();
	}

	private String getLocalizedString(int resourceId) {
		String outString;

		if (localizedResources != null) {
			outString = localizedResources.getString(resourceId);

		} else {
			outString = mWeakActivity.get().getString(resourceId);
		}

		return outString;
	}

	private String getLocalizedString(int resourceId, Object... formatArgs) {
		String outString;

		if (localizedResources != null) {
			outString = localizedResources.getString(resourceId, formatArgs);

		} else {
			outString = mWeakActivity.get().getString(resourceId, formatArgs);
		}

		return outString;
	}

	private String[] getLocalizedStringArray(int resourceId) {

		String[] outStringArray;

		if (localizedResources != null) {
			outStringArray = localizedResources.getStringArray(resourceId);

		} else {
			// Falls back to the view's own resources, while the string lookups above fall back to
			// the activity.
			outStringArray = getResources().getStringArray(resourceId);
		}

		return outStringArray;
	}

	private boolean hasPreviousPage() {
		return getPage() > 0;
	}

	private boolean hasNextPage() {
		// Indexes run from 0 to size - 1, so the last page has no next page.
		return getPage() < getCurrentDocument().getXmlPages().size() - 1;
	}

	public void pageForward() {

		// Speaks the next word first, then switches page, refreshes the line-sound colours for the
		// new index and queues the start message after it.
		if (hasNextPage()) {

			String forwardMessage = getLocalizedString(R.string.next);

			getFeelifInstance().TextToSpeech(forwardMessage);

			setPage(getPage() + 1);
			postInvalidate();
			lineSoundManager.setSourceColors(DrawingObjectCollection
					.getInstance().allColors.get(getPage()));
			sayStart(true);

		} else {
			getFeelifInstance().TextToSpeech(
					getLocalizedString(R.string.can_not_forward));
		}
	}

	public void pageBackward() {

		// Mirror of pageForward for the previous page.
		if (hasPreviousPage()) {

			String backMessage = getLocalizedString(R.string.back);

			getFeelifInstance().TextToSpeech(backMessage);

			setPage(getPage() - 1);
			postInvalidate();
			lineSoundManager.setSourceColors(DrawingObjectCollection
					.getInstance().allColors.get(getPage()));
			sayStart(true);

		} else {
			getFeelifInstance().TextToSpeech(
					getLocalizedString(R.string.can_not_back));
		}
	}

	private String targetUrl;

	private void openUrl(String url) {

		// A failure to start a viewer, such as no app handling the link, is spoken with the
		// exception text.
		if (url != null) {

			try {
				Uri webpage = Uri.parse(url);

				Log.d(TAG, "openUrl: url = " + url);

				Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
				mWeakActivity.get().startActivity(intent);

			} catch (Exception e) {
				getFeelifInstance().TextToSpeech(
						"Problem with opening website. " + e.getMessage());
			}

		} else {
			Log.e(TAG, "openUrl: url is null!");
		}
	}

	/**
	 * Looks a sound name up in three places: raw app resources; a file of that name in the Feelif
	 * temp directory; otherwise a byte range of the document file described by an XmlResource of
	 * that name. When none matches, no source is set and the prepare in playSound throws, which it
	 * catches and logs.
	 */
	private void setMediaPlayerDataSource(boolean isResource, String soundResource) {

		try {

			if (isResource) {

				mediaPlayer.setDataSource(
						mWeakActivity.get(), Uri.parse("android.resource://" + mWeakActivity.get().getPackageName() +
								"/raw/" + soundResource));

			} else {

				// the sound may already have been written to the temp directory
				File tempDirectory = Feelif.getDirectory(Feelif.DIRECTORY.FEELIF_TEMP);
				File file = new File(tempDirectory, soundResource);

				// isInsideDirectory rejects names that resolve outside the temp directory, e.g.
				// through .. segments.
				if (file.exists() && isInsideDirectory(tempDirectory, file)) {

					Log.d(TAG, "playSound: getting resource from /temp directory.");
					mediaPlayer.setDataSource(file.getPath());

				} else {

					Log.d(TAG, "playSound: getting resource from new Feel format.");

					File currFile = new File(Feelif.getDirectory(Feelif.DIRECTORY.FEELIF),
							currentDocument.getFileName());

					if (currentDocument.getXmlResources() != null && currentDocument
							.getXmlResources().size() > 0) {

						Log.d(TAG, "playSound: we have XmlResources.");

						XmlResource xmlResource = currentDocument.getXmlResources().get(soundResource);

						// The player needs the descriptor only during setDataSource, so closing
						// the file on leaving this block is allowed.
						try (RandomAccessFile reader = new RandomAccessFile(currFile, "r")) {

							if (xmlResource != null) {
								Log.d(TAG, "playSound: playing.");
								mediaPlayer.setDataSource(reader.getFD(), xmlResource.getStartByte(),
										xmlResource.getByteLength());
							}
						}
					}
				}

			}

		} catch (FileNotFoundException e) {
			Log.e(TAG, "playSound: fileNotFoundException: " + e.getMessage());

		} catch (IOException e) {
			Log.e(TAG, "playSound: IOException: " + e.getMessage());

		} catch (Exception e) {
			Log.e(TAG, "setMediaPlayerDataSource: called.");
		}
	}

	public void playSound(boolean isResource, String soundResource, boolean playOnPause) {
		Log.d(TAG, "playSound: called.");

		// The name none means silence and leaves the player untouched.
		if (!soundResource.equals("none")) {

			try {
				// reset clears the previous source and state, and the completion listener is
				// removed so speech queued by an earlier playSoundWithTTS does not fire.
				mediaPlayer.reset();
				mediaPlayer.setOnCompletionListener(null);

				Log.d(TAG, "playSound: fromRaw = " + isResource + ", soundName = " + soundResource);

				setMediaPlayerDataSource(isResource, soundResource);

				mediaPlayer.prepare();

				// The sound is prepared in every case but only starts while a finger is down.
				if (pointerDownCount > 0) {
					mediaPlayer.start();
				}

				mediaPlayer.setLooping(playOnPause);

			} catch (Exception e) {
				Log.e(TAG, "playSound: exception: " + e.getMessage());
			}

		} else {
			Log.d(TAG, "playSound: sound is none.");
		}
	}

	public void playSoundWithTTS(boolean isResource, String soundResource, String text, String utterenceId) {
		Log.d(TAG, "playSoundWithTTS: custom sound = " + soundResource);

		// Plays without looping so the completion listener below can fire.
		playSound(isResource, soundResource, false);

		if (text != null) {
			// For 500 ms stopMediaPlayer calls are ignored, so the next dot change does not cut
			// the sound off at once.
			IGNORE_SOUND = true;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					IGNORE_SOUND = false;
				}
			}, 500);

			// The completion listener speaks the text once the sound ends. It is set on the shared
			// player and cleared by the next playSound.
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							IGNORE_SOUND = false;
							getFeelifInstance().TextToSpeech(text,
									utterenceId);
						}

					});
		}

	}

	public void soundWithTextToSpeech(String textToSpeech,
									  String pronouncedWhenDone, String soundResourceFilePath) {

		Log.d(TAG, "soundWithTextToSpeech: called.");

		// The value is custom;<name>, an instrument resource, or contains none, which means speech
		// only.
		if (soundResourceFilePath != null) {

			Log.d(TAG, "soundWithTextToSpeech: sound resource found.");

			if (soundResourceFilePath.contains("custom;")) {

				playSoundWithTTS(false, soundResourceFilePath.split(";")[1],
						textToSpeech, pronouncedWhenDone);

			} else if (!soundResourceFilePath.contains("none")) {

				IGNORE_SOUND = true;

				playSoundWithTTS(true, soundResourceFilePath,
						textToSpeech, pronouncedWhenDone);

			} else {

				getFeelifInstance().TextToSpeech(textToSpeech,
						pronouncedWhenDone);
			}

		} else {

			Log.d(TAG, "soundWithTextToSpeech: sound resource not found.");

			getFeelifInstance().TextToSpeech(textToSpeech, pronouncedWhenDone);
		}
	}

	/**
	 * Incremented for each speech-then-sound request; handleUtterancePass plays only for the
	 * newest id.
	 */
	private int pendingSoundResourceId;
	private String pendingSoundResource;

	private String getMessage(InteractiveObject.TextVibrationSound interactiveObject) {
		return interactiveObject.getTTSMessage().getMessage(locale);
	}

	public Locale getLocale() {
		return locale;
	}

	public void textToSpeechWithSound(String textToSpeech, String resource) {

		Log.d(TAG, "textToSpeechWithSound: called.");

		// All object speech is dropped while a found message speaks or after a double tap until
		// the finger lifts.
		if (!FOUND_SPEAKING && !IGNORE_DBL_TAP) {
			pendingSoundResource = resource;

			if (resource != null) {

				Log.d(TAG, "textToSpeechWithSound: soundResource found.");

				// Blank text stops speech and plays the sound at once, looping; otherwise speech
				// goes first with a playSound;<n> id and the sound follows from
				// handleUtterancePass.
				textToSpeech = textToSpeech.trim();

				//if nothing to pronounce play music
				if (textToSpeech.length() == 0) {

					//stop texttospeech
					Log.d(TAG, "handleNothing: stopping TTS 2");
					getFeelifInstance().getTextToSpeech().stop();

					if (resource.contains("custom;")) {
						String[] nestedSounds = resource
								.split(";");

						Log.d(TAG, "textToSpeechWithSound: playing custom music:" + nestedSounds[1]);
						playSound(false, nestedSounds[1], true);

					} else {

						Log.d(TAG, "textToSpeechWithSound: playing instrumental music: " + resource);
						playSound(true, resource, true);
					}

				} else {

					Log.d(TAG, "textToSpeechWithSound: soundResource found.");

					// we play music when the vocalization is done
					getFeelifInstance().TextToSpeech(textToSpeech,
							"playSound;" + (++pendingSoundResourceId));
				}

			} else {
				Log.d(TAG, "textToSpeechWithSound: soundResource not found.");

				getFeelifInstance().TextToSpeech(textToSpeech);
			}
		}
	}

	public String getSoundResource(GoToPageAction action) {
		SoundResource soundResource = action.getSoundResource();

		Log.d(TAG, "getSoundResource: " + soundResource);

		// Returns the instrument's file or custom;<name> after writing the custom data to the temp
		// directory; null when this action's sound was handed out last or there is no sound.
		if (soundResource instanceof InstrumentalSoundResource) {

			if (action.hashCode() != currSoundId) {
				currSoundId = action.hashCode();

				Log.d(TAG, "getSoundResource: found INSTRUMENTAL SOUND: "
						+ soundResource.getDisplayName());

				return SoundResourceManager
						.getSoundResourceFile(soundResource);
			}

		} else if (soundResource instanceof CustomSoundResource) {

			if (currSoundId != action.hashCode()) {

				CustomSoundResource customSoundResource = (CustomSoundResource) soundResource;

				if (customSoundResource.getSoundFile().getData() != null) {
					createSound(customSoundResource);
				}

				currSoundId = action.hashCode();

				Log.d(TAG, "getSoundResource: found CUSTOM SOUND: " + soundResource.getDisplayName());

				return "custom;" + soundResource.getDisplayName();
			}
		}

		Log.d(TAG, "getSoundResource: found nothing...");

		return null;
	}

	public String getSoundResource(XmlObject xmlObject, Point coordinate) {

		SoundResource soundResource = xmlObject.getSoundResource();

		Log.d(TAG, "getSoundResource: XmlObject hasCode = " + xmlObject.hashCode());
		Log.d(TAG, "getSoundResource: " + soundResource);

		if (soundResource instanceof InstrumentalSoundResource) {
			// A transparent instrument delegates to the object beneath the coordinate, or gives
			// null when there is none.
			if (soundResource.getSoundResource().equals(
					InstrumentalSoundResource.INSTRUMENT.TRANSPARENT)) {

				Log.d(TAG, "getSoundResource: found transparent resource.");

				XmlObject xmlObjectBellow = getXmlObjectBellow(xmlObject,
						coordinate);
				if (xmlObjectBellow == null) {
					return null;
				}
				return getSoundResource(xmlObjectBellow, coordinate);
			}

			// The same object's sound is not handed out twice in a row until stopMediaPlayer
			// resets currSoundId.
			if (xmlObject.hashCode() != currSoundId) {

				currSoundId = xmlObject.hashCode();

				Log.d(TAG, "getSoundResource: found INSTRUMENTAL SOUND: " + soundResource
						.getDisplayName());

				return SoundResourceManager
						.getSoundResourceFile(soundResource);
			}

		} else if (soundResource instanceof CustomSoundResource) {

			if (currSoundId != xmlObject.hashCode()) {
				CustomSoundResource customSoundResource = (CustomSoundResource) soundResource;

				if (customSoundResource.getSoundFile().getData() != null) {
					createSound(customSoundResource);
				}

				currSoundId = xmlObject.hashCode();

				Log.d(TAG, "getSoundResource: found CUSTOM SOUND: " + soundResource.getDisplayName());

				return "custom;" + soundResource.getDisplayName();
			}
		}

		Log.d(TAG, "getSoundResource: found nothing...");

		return null;

	}

	@Deprecated
	public void createSound(CustomSoundResource customSoundResource) {

		Log.d(TAG, "createSound: creating sound...");

		// write the sound into the temp directory
		File directory = Feelif.getDirectory(Feelif.DIRECTORY.FEELIF_TEMP);
		// The file is named after the sound's display name; an existing file of that name is kept
		// unchanged.
		File soundFile = new File(directory, customSoundResource.getDisplayName());

		if (!isInsideDirectory(directory, soundFile)) {
			Log.e(TAG, "createSound: sound name does not resolve inside the temp directory");
			return;
		}

		soundFile.setWritable(true);

		if (!soundFile.exists()) {
			try (FileOutputStream os = new FileOutputStream(soundFile)) {
				os.write(customSoundResource.getSoundFile().getData());

			} catch (Exception e) {
				Log.e(TAG, "craeteSound: exception:write Sound file");
			}
		}
	}

	private static boolean isInsideDirectory(File directory, File file) {
		try {
			// Canonical paths resolve .. segments and links; the trailing separator keeps a
			// sibling whose name merely starts with the directory's name from matching. An
			// IOException counts as outside.
			String base = directory.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void stopMediaPlayer() {

		Log.d(TAG, "stopMediaPlayer: called.");

		// While IGNORE_SOUND holds nothing happens, not even the currSoundId reset.
		if (!IGNORE_SOUND) {

			Log.d(TAG, "stopMediaPlayer: real stop.");

			// Resetting lets the same object's sound be handed out again on the next touch.
			currSoundId = -1;

			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}
	}

	public void handleDotDown(int x, int y) {
		if (userMoving) {
			return;
		}

		Point bestCoord = Feelif.getCoordinatesFromDot(new Point(x, y));
		Log.d(TAG, "handleDotDown: stop 1");

		// Strict lookup: only a visible, enabled object counts.
		XmlObject xmlObject = getObjectAt(bestCoord.x, bestCoord.y, true);

		if (xmlObject != null) {

			// A new press on an object clears FOUND_SPEAKING so its speech is no longer dropped.
			FOUND_SPEAKING = false;

			Log.d(TAG, "handleDotDown: stop 1");
			handleXmlObject(xmlObject, x, y, bestCoord);

		} else {

			Log.d(TAG, "handleDotDown: stop 10");

			//tell listener that nothing is at dot down event
			if (drawingSurfaceActionListener != null) {
				drawingSurfaceActionListener.onHandleXmlObject(Integer.MIN_VALUE);
			}

			handleNothing();
		}

		// prevDot lets handleDotHover tell whether the finger moved to another dot.
		prevDot = new Point(x, y);
	}

	private Point prevDot;

	public void handleDotHover(int x, int y) {

		if (userMoving) {
			return;
		}

		Point bestCoord = Feelif.getCoordinatesFromDot(new Point(x, y));

		XmlObject xmlObject = getObjectAt(bestCoord.x, bestCoord.y, true);

		// Help speech is cut when Feelif's current dot differs from this hover dot; the hover then
		// returns without handling this dot.
		if (helpScheduled_SPEAKING) {
			Point currentDot = getFeelifInstance().getCurrentDot();

			// if we moved onto another dot stop the help message
			if (currentDot != null
					&& (currentDot.x != x || currentDot.y != y)) {

				Log.d(TAG, "handleDotHover: stopping TTS 3");
				getFeelifInstance().getTextToSpeech().stop();

				helpScheduled_SPEAKING = false;
				colorToSpeak = "";

				return;
			}
		}

		if (xmlObject != null) {
			handleXmlObject(xmlObject, x, y, bestCoord);

		} else {

			// tell listener that nothing is at hover event
			if (drawingSurfaceActionListener != null) {
				drawingSurfaceActionListener.onHandleXmlObject(Integer.MIN_VALUE);
			}

			Log.d(TAG, "handleDotHover: this resets");

			// With neither a message-bearing shape nor a tile near the point, speech stops when
			// the finger moved to another dot; when one is near, output stops only if hasObjectAt
			// also finds nothing.
			if (hasXmlShapeAt(bestCoord.x, bestCoord.y, 1).equals(-1f, -1f)
					&& hasXmlTileAt(bestCoord.x, bestCoord.y, 1).equals(-1f, -1f)) {

				Log.d(TAG, "handleDotHover: this resets1");

				currTTSId = -1;
				currTTSPid = -1;

				if (!FOUND_SPEAKING && !helpScheduled_SPEAKING) {

					if (prevDot == null || prevDot.x != x || prevDot.y != y) {

						Log.d(TAG, "handleDotHover: stopping TTS 5");
						getFeelifInstance().getTextToSpeech().stop();
					}
				}

				lineSoundManager.stopMusic();

				stopMediaPlayer();

			} else {
				Log.d(TAG, "handleDotHover: this resets0");

				if (hasObjectAt(bestCoord.x, bestCoord.y, 1).equals(-1f, -1f)) {

					currTTSId = -1;
					currTTSPid = -1;

					if (!FOUND_SPEAKING && !helpScheduled_SPEAKING) {

						Log.d(TAG, "handleDotHover: stopping TTS 4");
						getFeelifInstance().getTextToSpeech().stop();
					}

					lineSoundManager.stopMusic();

					Log.d(TAG, "handleDotHover: this resets");
					stopMediaPlayer();
				}
			}

			// Resets all change detectors so the next object starts fresh.
			previousColorName = "";
			currVibration = "";
			prevDotTouched = null;

			Log.d(TAG, "handleDotHover: stopVibrate");

			// Vibration is kept while help speech is scheduled.
			if (!helpScheduled_SPEAKING) {
				getFeelifInstance().stopVibrate();
			}

			currIntensity = -1;
			currVibExp = "";
			flatVib = false;
			directionsAtDot.clear();
		}

		prevDot = new Point(x, y);
	}

	public void handleUpCancel() {

		// prevDot is cleared even while panning; the found reset and silencing below are skipped
		// then.
		prevDot = null;

		if (userMoving) {
			return;
		}

		// resets found state of all items
		for (XmlObject xmlObject : getXmlObjects()) {
			// Found progress is reset for every object on the page; a failure on one object is
			// logged and the rest still reset.
			try {
				xmlObject.resetFound();

			} catch (Exception e) {
				Log.e(TAG, "handleUpCancel: exception = " + e.getMessage());
				e.printStackTrace();
			}
		}

		invalidate();

		handleNothing();

		SAID_OBJECT_ONCE = false;
	}

	public String previousColorName = "", colorToSpeak = "";

	public String getColorString(Point currentCoord, int debug) {

		Log.d(TAG, "getColorString: called.");

		// Uses the table built by fillColors; while it is not filled the colour is transparent and
		// an empty string comes back.
		int color = getColorAt(currentCoord.x, currentCoord.y);

		Log.d(TAG, "getColorString: color transparent ? " + (color == 0));

		if (color != Color.TRANSPARENT) {

			Log.d(TAG, "getColorString: r,g,b: " + Color.red(color) + ", " + Color.green(color) + ", "
					+ Color.blue(color));

			String currentColorName = colorUtils.getColorNameFromColor(color);

			Log.d(TAG, "getColorString: color name = " + currentColorName);

			// compute color hue
			float[] hsv = new float[3];
			Color.colorToHSV(color, hsv);

			Log.d(TAG, "getColorString: color HUE = " + hsv[0]);

			// With debug 0 a name equal to the previous one returns empty, so a colour is
			// announced once per change; other debug values always return the name.
			if (debug == 0) {

				if (currentColorName.equals(previousColorName)) {
					return "";
				}

				Log.d(TAG, "getColorString: color name is different from previous.");

				previousColorName = currentColorName;
			}

			return currentColorName;
		}

		return "";
	}

	private boolean hasFilledColors = false;

	/**
	 * Builds a per-dot colour table for a tile: its bitmap is drawn into an offscreen bitmap of
	 * the tile's canvas size, and for each dot in fillDots the dominant colour of a box one dot
	 * spacing wide around it is stored. The tile's bitmap and canvas size must be set first, as
	 * handleCreateXmlTile does.
	 */
	public void fillColors(XmlTile xmlTile) {
		long startTime = System.currentTimeMillis();

		RectF bounds = xmlTile.getObjectBounds(Dot.DOT_TYPE.DRAWING);

		int DOT_COLUMNS = Feelif.getCalibrationSettings().getDotColumns();
		int DOT_ROWS = Feelif.getCalibrationSettings().getDotRows();
		// The table is replaced even when the bitmap is missing, and hasFilledColors keeps its
		// value in that case.
		bitmapColors = new int[DOT_COLUMNS][DOT_ROWS];

		if (xmlTile.getBitmap() == null || xmlTile.getBitmap().isRecycled()) {

			Log.e(TAG, "fillColors: bitmap is recycled or null.");

		} else {

			Log.d(TAG, "fillColors: called before new Bitmap: " + System.currentTimeMillis());

			// draw bitmap offscreen
			Bitmap offscreenBitmap = Bitmap.createBitmap(xmlTile.getCanvasWidth(),
					xmlTile.getCanvasHeight(), Bitmap.Config.RGB_565);

			Log.d(TAG, "fillColors: called after new Bitmap: " + System.currentTimeMillis());

			Canvas canvas = new Canvas(offscreenBitmap);

			// paint bitmap white
			canvas.drawColor(Color.WHITE);

			if (xmlTile.getBitmap() == null || xmlTile.getBitmap().isRecycled()) {

				Log.e(TAG, "fillColors: bitmap is recycled or null.");

				return;
			}

			// draw the bitmap onto canvas
			canvas.drawBitmap(xmlTile.getBitmap(), null,
					bounds,
					null);

			// Half the spacing between dots, rounded; e.g. a spacing of 31 pixels gives 16.
			int halfDeltaX = Math.round(Feelif.getCalibrationSettings().getDeltaX() / 2.0F);
			int halfDeltaY = Math.round(Feelif.getCalibrationSettings().getDeltaY() / 2.0F);

			Log.d(TAG, "fillColors: halfWidth = " + halfDeltaX + ", halfHeight = " + halfDeltaY);

			Log.d(TAG, "fillColors: starting with i = " + Math.round(bounds.left) + ", i < "
					+ Math.round(bounds.right) + ", i += " + halfDeltaX);

			int failedDots = 0;

			int col;
			int row;

			Palette.Builder builder = new Palette.Builder(offscreenBitmap);

			for (Dot dot : xmlTile.fillDots) {

				col = (int) dot.getVertexPoint().x;
				row = (int) dot.getVertexPoint().y;

				// detect dominant color for the area around the dot
				Point pc = Feelif.getCoordinatesFromDot(new Point((int) dot
						.getVertexPoint().x, (int) dot
						.getVertexPoint().y));

				int manualColor;

				// Palette is limited to the box around the dot; transparent comes back when it
				// finds no dominant colour.
				int color = builder.setRegion(pc.x - halfDeltaX, pc.y - halfDeltaY,
						pc.x + halfDeltaX, pc.y + halfDeltaY)
						.generate().getDominantColor(Color.TRANSPARENT);

				// The fallback averages every second pixel in both axes of the box, clamped to the
				// bitmap; e.g. samples (255, 0, 0) and (0, 0, 255) give (127, 0, 127).
				if (color == Color.TRANSPARENT) {

					Log.d(TAG, "fillColors: dominant color not found! Trying manual.");

					failedDots++;

					// try to manually detect the color by averaging pixels
					long startTM = System.currentTimeMillis();

					Log.d(TAG, "fillColors: manual dominant color AT: " + startTM);

					int rTotal = 0;
					int gTotal = 0;
					int bTotal = 0;
					int partsTotal = 0;

					for (int pxi = Math.max(0, pc.x - halfDeltaX); pxi < Math.min(
							offscreenBitmap.getWidth(),
							pc.x + halfDeltaX); pxi += 2) {

						for (int pxj = Math.max(0, pc.y - halfDeltaY); pxj < Math.min(
								offscreenBitmap.getHeight(),
								pc.y + halfDeltaY);
							 pxj += 2, partsTotal++) {

							int colorA = offscreenBitmap.getPixel(pxi, pxj);
							rTotal += Color.red(colorA);
							gTotal += Color.green(colorA);
							bTotal += Color.blue(colorA);
						}
					}

					manualColor = Color.rgb(rTotal / partsTotal, gTotal / partsTotal, bTotal /
							partsTotal);

					color = manualColor;

					Log.d(TAG, "fillColors: manualColor = " + manualColor);

					long endTM = System.currentTimeMillis();

					Log.d(TAG, "fillColors: manual dominant color ended AT: " + endTM);
					Log.d(TAG, "fillColors: manual dominant color time needed: "
							+ (endTM - startTM) + " ms.");
				}

				// Dots past the grid's columns or rows are logged instead of written.
				if (col < bitmapColors.length && row < bitmapColors[0].length) {
					bitmapColors[col][row] = color;

				} else {

					Log.e(TAG, "fillColors: writing to impossible col, row!");
				}

				// The region is cleared so the next dot sets its own.
				builder.clearRegion();
			}

			offscreenBitmap.recycle();

			Log.d(TAG, "fillColors: " + failedDots + " dots failed.");

			setHasFilledColors();

			Log.d(TAG, "fillColors: time needed: " + ((System.currentTimeMillis() - startTime)) +
					" ms");
		}

	}

	private void setHasFilledColors() {
		hasFilledColors = true;
	}

	public boolean hasFilledColors() {
		Log.d(TAG, "hasFilledColors: " + hasFilledColors);
		return hasFilledColors;
	}

	/**
	 * Empty colors array
	 */
	public void resetFillColors() {
		// Only the flag is cleared; getColorAt then returns transparent while the old table stays
		// in memory.
		hasFilledColors = false;
	}

	private int[][] bitmapColors;

	/**
	 * Returns the color filled for the dot at the given screen coordinates.
	 *
	 * @param x screen x coordinate
	 * @param y screen y coordinate
	 */
	public int getColorAt(int x, int y) {

		if (!hasFilledColors()) {
			Log.e(TAG, "getColorAt: bitmapColors is null");
			return Color.TRANSPARENT;
		}

		// we get the dot from x, y
		Point dotCoord = Feelif.getDotFromCoordinates(new Point(x, y));

		// Coordinates outside the table give transparent.
		if (dotCoord.x >= 0 && dotCoord.x < bitmapColors.length && dotCoord.y >= 0
				&& dotCoord.y < bitmapColors[0].length) {

			int color = bitmapColors[dotCoord.x][dotCoord.y];

			Log.d(TAG, "getColorAt: color found = " + color);

			return color;
		} else {

			Log.e(TAG, "getColorAt: no color found at x = " + x + ", y = " + y);
			return Color.TRANSPARENT;
		}

	}

	public RectF getZoomRect() {
		return zoomRects.peek();
	}

	public int getCurrentZoomLevel() {
		return currentZoomLevel;
	}

	public void offsetZoomWindow(float x, float y) {
		Log.d(TAG, "offsetZoomWindow: called.");

		// peek returns the stack's own rectangle, so the window is moved in place.
		RectF rectF = zoomRects.peek();

		offsetZoomWindowRectF(rectF, x, y);

		Log.d(TAG, "offsetZoomWindow: after: " + zoomRects.peek().toString());

		invalidate();
	}

	private void offsetZoomWindowRectF(RectF rectF, float x, float y) {
		// A step of one moves by one full-grid dot scaled to the window; e.g. 31 columns and a
		// window 7.5 wide give 7.5 / 30 = 0.25 per step.
		rectF.offset(x * (rectF.width() / (Feelif.getCalibrationSettings()
						.getDotColumns() - 1)),
				y * (rectF.height() / (Feelif.getCalibrationSettings()
						.getDotRows() - 1)));
	}

	public void onMoveDown() {
		// Starts a pan: silences output and gives a vibration and beep as feedback.
		userMoving = true;
		handleNothing();
		getFeelifInstance().Vibrate(200);
		getFeelifInstance().playBeep(false);
	}

	/**
	 * Moving by step x, y.
	 */
	public void onMove(float x, float y) {

		// The move is tested on a copy first, so a refused move leaves the window unchanged; the
		// limits are those of the full grid at the bottom of the stack.
		RectF testRect = new RectF(
				zoomRects.peek().left,
				zoomRects.peek().top,
				zoomRects.peek().right,
				zoomRects.peek().bottom);

		offsetZoomWindowRectF(testRect, x, y);

		if (!mMoveOutOfBounds && (testRect.left < 0 ||
				testRect.top < 0 ||
				testRect.right > zoomRects.get(0).right ||
				testRect.bottom > zoomRects.get(0).bottom)) {

			getFeelifInstance().playEndBeep(false);

		} else {

			offsetZoomWindow(x, y);

			if (mPlayMoveSounds) {
				// Plays the red tone in the direction of the step seen from the origin.
				lineSoundManager.playMusic(Feelif.AccessibilityColors.colorRed.getValue(),
						Feelif.Directions.getDirection(new Point((int) x, (int) y), new Point(0, 0)));
				getFeelifInstance().Vibrate(50);
			}
		}
	}

	public void onMoveUp() {
		userMoving = false;
		getFeelifInstance().Vibrate(100);
		getFeelifInstance().playBeep(false);

	}

	/**
	 * Resets the zoom to the widest zoom window.
	 */
	private void resetZoom() {

		// Pops down to two windows, then zoomOut(0) pops the second, leaving only the full grid,
		// and the gesture detector's zoom level is reset to match. With only the full grid on the
		// stack nothing happens.
		while (zoomRects.size() > 2) {
			zoomRects.pop();
		}

		if (zoomRects.size() == 2) {
			zoomOut(0);
			getFeelifInstance().getGestureDetection().resetZoomLevel();
		}
	}

	public void zoomOut(int currentZoomLevel) {

		// Pops one window; the caller passes the new level, which is not derived here. Masks are
		// then enabled for that level.
		zoomRects.pop();
		this.currentZoomLevel = currentZoomLevel;

		handleMasks(currentDocument, this.currentZoomLevel);

		postInvalidate();
	}

	/**
	 * Zoom level computation.
	 *
	 * @param width
	 * @return current zoom level.
	 */
	public static int calculateZoomLevel(float width) {

		// Counts doublings from 1 until reaching the rounded ratio of full width to the given
		// width; e.g. 31 columns and width 7.5 give 30 / 7.5 = 4, reached as 1, 2, 4, so 2 steps.
		// The full width gives 0.
		int currentStep = 1;
		int steps = 0;

		int totalSteps = Math.round((Feelif.getCalibrationSettings()
				.getDotColumns() - 1) / width);

		while (currentStep < totalSteps) {
			currentStep *= 2;
			steps++;
		}

		return steps;
	}

	public static PointF roundTo(PointF point, int zoomLevel) {

		// Level -1 returns the point unchanged; masks use it to skip rounding.
		if (zoomLevel == -1) {
			return point;
		}

		// Snaps to multiples of 1 / 2^level; e.g. level 2 rounds 3.3 to 3.25 and 3.4 to 3.5, and
		// level 0 rounds to whole dots.
		double overallSegments = Math.pow(2, zoomLevel);
		double segmentWidth = (1.0 / overallSegments);

		// The given point is changed in place before a copy is returned.
		point.x = (float) (Math.round(point.x * (1.0 / segmentWidth)) * segmentWidth);
		point.y = (float) (Math.round(point.y * (1.0 / segmentWidth)) * segmentWidth);

		return new PointF(point.x, point.y);
	}

	public static float roundTo(float pointXY, int zoomLevel) {

		if (zoomLevel == -1) {
			return pointXY;
		}

		// Same snapping as the point version, for one value.
		double overallSegments = Math.pow(2, zoomLevel);
		double segmentWidth = (1.0 / overallSegments);

		pointXY = (float) (Math.round(pointXY * (1.0 / segmentWidth)) * segmentWidth);

		return pointXY;
	}

	/**
	 * Zooms window to the level around the position x, y.
	 *
	 * @param zoomLevel new zoom level
	 * @param x         the x screen coordinate
	 * @param y         the y screen coordinate
	 */
	public void zoomIn(int zoomLevel, int x, int y) {

		// The touch is mapped through the current window, turned into a fractional dot and snapped
		// to the new level's grid.
		PointF preciseDot = Feelif.getDotFromCoordinatesPrecise(alignCoordinatesToCurrWindow(new
				Point(x, y), zoomRects.peek()));

		Log.d(TAG, "zoomIn: preciseDot = " + preciseDot.toString());

		preciseDot = roundTo(preciseDot, zoomLevel);

		Log.d(TAG, "zoomIn: preciseDotA = " + preciseDot.toString());

		int DOT_COLUMNS = Feelif.getCalibrationSettings()
				.getDotColumns() - 1;
		int DOT_ROWS = Feelif.getCalibrationSettings().getDotRows() - 1;

		RectF currZoomRect;

		RectF prevZoomRect = zoomRects.peek();

		Log.d(TAG, "zoomIn: prevRect = " + prevZoomRect.toString());

		if (prevZoomRect == null) {
			currZoomRect = new RectF(0, 0, DOT_COLUMNS, DOT_ROWS);

		} else {
			currZoomRect = prevZoomRect;
		}

		RectF finalZoomRect = new RectF(currZoomRect);
		// These are half extents, a quarter of the current window, so the new window halves it in
		// each axis; e.g. a 30 by 20 window gives 15 by 10 around the dot.
		float width = finalZoomRect.width() / (2f * 2f);
		float height = finalZoomRect.height() / (2f * 2f);

		RectF newZoomRect = new RectF(preciseDot.x - width, preciseDot.y
				- height, preciseDot.x + width, preciseDot.y + height);

		newZoomRect.left = roundTo(newZoomRect.left, zoomLevel);
		newZoomRect.top = roundTo(newZoomRect.top, zoomLevel);
		newZoomRect.right = roundTo(newZoomRect.right, zoomLevel);
		newZoomRect.bottom = roundTo(newZoomRect.bottom, zoomLevel);

		// Windows past an edge are shifted, not shrunk, so they keep their size; e.g. with 30 as
		// the last column and half width 7.5, a right edge of 32 moves the window to start at 15.
		Log.d(TAG, "zoomIn: zoom rect = " + newZoomRect.toString());

		// fix rect if out of bounds
		if (newZoomRect.left < 0) {
			newZoomRect.offsetTo(0, newZoomRect.top);
		}

		if (newZoomRect.top < 0) {
			newZoomRect.offsetTo(newZoomRect.left, 0);
		}

		if (newZoomRect.right > DOT_COLUMNS) {
			newZoomRect.offsetTo(DOT_COLUMNS - width * 2, newZoomRect.top);
		}

		if (newZoomRect.bottom > DOT_ROWS) {
			newZoomRect.offsetTo(newZoomRect.left, DOT_ROWS - height * 2);
		}

		Log.d(TAG, "zoomIn: returning zoom rect = " + newZoomRect.toString());

		// The new window becomes the top of the stack, and masks are enabled for the new level.
		zoomRects.push(newZoomRect);
		currentZoomLevel = zoomLevel;

		handleMasks(currentDocument, currentZoomLevel);
		invalidate();
	}

	/**
	 * Maps a rectangle from the frame of reference given by selfRelated
	 * (in dots) to screen coordinates.
	 *
	 * @param selfRect    rectangle to transform, changed in place
	 * @param selfRelated related frame of reference in dots
	 * @return the same rectangle as the first parameter
	 */
	public static RectF alignRectCoordinates(RectF selfRect, RectF selfRelated) {

		// Maps selfRect from the screen span of the window selfRelated onto the calibrated area:
		// each fraction of the window's span becomes the same fraction of the calibrated width or
		// height from the upper-left dot. E.g. a window starting at screen x 100 and 200 wide puts
		// x 150 at a quarter of the calibrated width.
		Point leftTop = Feelif.getCoordinatesFromDotPrecise(new PointF(selfRelated.left,
				selfRelated.top));
		Point rightBottom = Feelif.getCoordinatesFromDotPrecise(new PointF(selfRelated.right,
				selfRelated.bottom));

		RectF relatedRect = new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);

		PointF newLeftTop = new PointF(selfRect.left, selfRect.top);
		PointF newRightBottom = new PointF(selfRect.right, selfRect.bottom);

		selfRect.set(Feelif.getCalibrationSettings().getUpperLeftDotCoords().x
						+ ((newLeftTop.x - relatedRect.left) / relatedRect.width())
						* Feelif.getCalibrationSettings().getWidth(),
				Feelif.getCalibrationSettings().getUpperLeftDotCoords().y
						+ ((newLeftTop.y - relatedRect.top) / relatedRect.height())
						* Feelif.getCalibrationSettings().getHeight(),
				Feelif.getCalibrationSettings().getUpperLeftDotCoords().x
						+ ((newRightBottom.x - relatedRect.left) / relatedRect.width())
						* Feelif.getCalibrationSettings().getWidth(),
				Feelif.getCalibrationSettings().getUpperLeftDotCoords().y
						+ ((newRightBottom.y - relatedRect.top) / relatedRect.height())
						* Feelif.getCalibrationSettings().getHeight());

		return selfRect;
	}

	/**
	 * getCoordinatesFromDot along a determined related frame of reference.
	 *
	 * @param selfPoint point to transform
	 * @param selfRect  determines the related frame of reference
	 * @return converted point
	 */
	public static Point alignCoordinates(Point selfPoint, RectF selfRect) {
		// Same mapping as alignRectCoordinates for a single point, with rounding.
		Point leftTop = Feelif.getCoordinatesFromDotPrecise(new PointF(selfRect.left, selfRect.top));
		Point rightBottom = Feelif.getCoordinatesFromDotPrecise(new PointF(selfRect.right, selfRect
				.bottom));

		RectF relatedRect = new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);

		return new Point(
				Math.round(Feelif.getCalibrationSettings().getUpperLeftDotCoords().x
						+ ((selfPoint.x - relatedRect.left) / relatedRect.width())
						* Feelif.getCalibrationSettings().getWidth()),
				Math.round(Feelif.getCalibrationSettings().getUpperLeftDotCoords().y
						+ ((selfPoint.y - relatedRect.top) / relatedRect.height())
						* Feelif.getCalibrationSettings().getHeight()));
	}

	/**
	 * Maps a dot from the frame of reference selfRect onto all dots.
	 *
	 * @param selfPointRounded point to transform, changed in place
	 * @param selfRect         determines the related frame of reference
	 * @return converted point
	 */
	public static Point alignDot(PointF selfPointRounded, RectF selfRect) {

		// Maps a fractional dot inside the window onto full-grid indexes, in place; e.g. 31
		// columns, a window starting at 10 and 7.5 wide put x 13.75 at 30 * 3.75 / 7.5 = 15.
		selfPointRounded.x = (Feelif.getCalibrationSettings().getDotColumns() - 1)
				* ((selfPointRounded.x - selfRect.left) / selfRect.width());
		selfPointRounded.y = (Feelif.getCalibrationSettings().getDotRows() - 1)
				* ((selfPointRounded.y - selfRect.top) / selfRect.height());

		return new Point(Math.round(selfPointRounded.x), Math.round(selfPointRounded.y));
	}

	public static PointF alignDot2(PointF selfPointRounded, RectF selfRect) {

		// Same as alignDot without the final rounding.
		selfPointRounded.x = (Feelif.getCalibrationSettings().getDotColumns() - 1)
				* ((selfPointRounded.x - selfRect.left) / selfRect.width());
		selfPointRounded.y = (Feelif.getCalibrationSettings().getDotRows() - 1)
				* ((selfPointRounded.y - selfRect.top) / selfRect.height());

		return new PointF(selfPointRounded.x, selfPointRounded.y);
	}

	/**
	 * Maps screen coordinates onto the coordinates of the current zoom window.
	 *
	 * @return converted point
	 */
	public static Point alignCoordinatesToCurrWindow(Point selfPoint, RectF relatedRect) {

		// The window corners are rounded to whole dots first; the screen point is taken relative
		// to the calibrated area and placed at the same fraction inside the window's screen span.
		// selfPoint itself is shifted in place by the upper-left dot.
		Point leftTop = Feelif.getCoordinatesFromDot(new Point(Math.round(relatedRect.left), Math
				.round(relatedRect.top)));
		Point rightBottom = Feelif.getCoordinatesFromDot(new Point(Math.round(relatedRect
				.right), Math.round(relatedRect.bottom)));

		RectF newRelatedRect = new RectF(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);

		selfPoint.x -= Feelif.getCalibrationSettings().getUpperLeftDotCoords().x;

		selfPoint.y -= Feelif.getCalibrationSettings().getUpperLeftDotCoords().y;

		return new Point(Math.round(newRelatedRect.left + (float) selfPoint.x
				/ Feelif.getCalibrationSettings().getWidth()
				* newRelatedRect.width()),
				Math.round(newRelatedRect.top + (float) selfPoint.y
						/ Feelif.getCalibrationSettings().getHeight()
						* newRelatedRect.height()));
	}

	/**
	 * Align drawing area to the vertex (dot) coordinates.
	 *
	 * @param selfRect
	 * @param to
	 * @return
	 */
	public static RectF alignDrawingRectToVertex(RectF selfRect, RectF to) {

		// The zoom level comes from the width of the window to, and each edge is snapped to that
		// level's grid after converting to fractional dots.
		int zoomLevel = calculateZoomLevel(to.width());

		int DOT_COLUMNS = Feelif.getCalibrationSettings().getDotColumns() - 1;
		int DOT_ROWS = Feelif.getCalibrationSettings().getDotRows() - 1;

		RectF alignedLeftTopRect = new RectF((selfRect.left
				- Feelif.getCalibrationSettings().getUpperLeftDotCoords().x)
				/ Feelif.getCalibrationSettings().getWidth()
				* DOT_COLUMNS,
				(selfRect.top - Feelif.getCalibrationSettings().getUpperLeftDotCoords().y)
						/ Feelif.getCalibrationSettings().getHeight()
						* DOT_ROWS,
				(selfRect.right - Feelif.getCalibrationSettings().getUpperLeftDotCoords().x)
						/ Feelif.getCalibrationSettings().getWidth()
						* DOT_COLUMNS,
				(selfRect.bottom - Feelif.getCalibrationSettings().getUpperLeftDotCoords().y)
						/ Feelif.getCalibrationSettings().getHeight()
						* DOT_ROWS);

		alignedLeftTopRect.left = roundTo(alignedLeftTopRect.left, zoomLevel);
		alignedLeftTopRect.top = roundTo(alignedLeftTopRect.top, zoomLevel);
		alignedLeftTopRect.right = roundTo(alignedLeftTopRect.right, zoomLevel);
		alignedLeftTopRect.bottom = roundTo(alignedLeftTopRect.bottom, zoomLevel);

		return alignedLeftTopRect;
	}

	/**
	 * Rounds the point to the zoom level, aligns it to relatedRect and
	 * converts it to screen coordinates.
	 *
	 * @param zoomLevel
	 * @param relatedRect
	 * @param sameRect    true for precise conversion
	 * @return
	 */
	public static Point getCoordinatesFromDot(PointF selfPoint, int zoomLevel, RectF relatedRect,
											  boolean sameRect) {

		// With sameRect the aligned point stays fractional and uses the precise conversion;
		// otherwise it is rounded to a whole dot first.
		if (sameRect) {
			return Feelif.getCoordinatesFromDotPrecise(alignDot2(roundTo(selfPoint, zoomLevel),
					relatedRect));

		} else {
			return Feelif.getCoordinatesFromDot(alignDot(roundTo(
					selfPoint, zoomLevel), relatedRect));
		}
	}

	/**
	 * Rounds the point to the zoom level and aligns it to relatedRect.
	 *
	 * @param zoomLevel   is the level to get to
	 * @param relatedRect converts from one frame of reference to the PointF
	 * @return the aligned dot
	 */
	public static Point getDotFromDot(PointF selfPoint, int zoomLevel, RectF relatedRect) {
		return alignDot(roundTo(selfPoint, zoomLevel), relatedRect);
	}

	/**
	 * Calculate the area in dots for all the objects on the pages
	 *
	 * @param xmlPages
	 * @param calibrationSettings
	 * @return
	 */
	public static Rect getAllObjectsBounds(ArrayList<XmlPage> xmlPages, DeviceCalibration
			calibrationSettings) {

		// Rect is in the terms of dots
		Rect bounds = new Rect(calibrationSettings.getColumns(), calibrationSettings.getRows(), 0, 0);

		// The bounds start inverted, columns and rows on the low side and 0 on the high side, so
		// the first object sets them through min and max; with no objects they stay inverted.
		int i = 0;

		for (XmlPage xmlPage : xmlPages) {

			Log.d(TAG, "getAllObjectsBounds: page = " + i++);

			for (XmlObject xmlObject : xmlPage.getXmlObjects()) {

				// Tiles and text are measured from pixel bounds converted to dots; e.g. left
				// padding 40, width 900, 31 columns and a left edge of 340 give (300 / 900) * 30 =
				// 10.
				if (xmlObject instanceof XmlTile || xmlObject instanceof XmlText) {

					RectF objectBounds = xmlObject.getObjectBounds(Dot.DOT_TYPE.DRAWING);

					Point leftTopDot = new Point(
							Math.round(((objectBounds.left - calibrationSettings.getLeftPadding())
									/ calibrationSettings.getWidth())
									* (calibrationSettings.getColumns() - 1)),
							Math.round((objectBounds.top - calibrationSettings.getTopPadding())
									/ calibrationSettings.getHeight()
									* (calibrationSettings.getRows() - 1)));

					Point rightBottomDot = new Point(
							Math.round(((objectBounds.right - calibrationSettings.getLeftPadding())
									/ calibrationSettings.getWidth())
									* (calibrationSettings.getColumns() - 1)),
							Math.round(((objectBounds.bottom - calibrationSettings.getTopPadding())
									/ calibrationSettings.getHeight())
									* (calibrationSettings.getRows() - 1)));

					bounds.left = Math.min(Math.round(leftTopDot.x), bounds.left);
					bounds.top = Math.min(Math.round(leftTopDot.y), bounds.top);
					bounds.right = Math.max(Math.round(rightBottomDot.x), bounds.right);
					bounds.bottom = Math.max(Math.round(rightBottomDot.y), bounds.bottom);

				} else {

					// Other objects use their vertex bounds shifted by their position, rounded to
					// whole dots.
					RectF xmlObjectBounds = xmlObject.getObjectBounds(Dot.DOT_TYPE.VERTEX);

					// to add offset of given XmlObject
					xmlObjectBounds.offset(Math.round(xmlObject.getPosition().getVertexPoint().x),
							Math.round(xmlObject.getPosition().getVertexPoint().y));

					bounds.left = Math.min(Math.round(xmlObjectBounds.left), bounds.left);
					bounds.top = Math.min(Math.round(xmlObjectBounds.top), bounds.top);
					bounds.right = Math.max(Math.round(xmlObjectBounds.right), bounds.right);
					bounds.bottom = Math.max(Math.round(xmlObjectBounds.bottom), bounds.bottom);
				}

				Log.d(TAG, "getAllObjectsBounds: afterXmlObject = " + xmlObject);
				Log.d(TAG, "getAllObjectsBounds: afterBounds = " + bounds.toString());
			}

			Log.d(TAG, "getAllObjectsBounds: " +
					"--------------------------------------------");
		}

		return bounds;
	}

	public static float getScaleRatio(float objectSize, float original, float pseudo, float size) {
		// Scales the size by original / pseudo, subtracts one and divides by the object size, at
		// least 1; e.g. size 900, original 600, pseudo 900 and object 300 give (600 - 1) / 300,
		// about 2.
		float neededSize = size * (original / pseudo);
		Log.d(TAG, "getScaleRatio: neededSize = " + neededSize + ", objectSizeReal = " + objectSize);
		return (neededSize - 1.0F) / Math.max(1.0F, objectSize);
	}

	/**
	 * Calibration of a device.
	 */
	public static class DeviceCalibration {

		/**
		 * Dot counts, pixel size of the dot area, and the upper-left dot's pixel position as
		 * padding.
		 */
		private int columns;
		private int rows;
		private int width;
		private int height;
		private int leftPadding;
		private int topPadding;

		public DeviceCalibration() {

		}

		/**
		 * Snapshot of the live calibration; later changes to either side are not shared.
		 */
		public DeviceCalibration(Feelif.CalibrationSettings calibrationSettings) {

			columns = calibrationSettings.getDotColumns();
			rows = calibrationSettings.getDotRows();

			width = calibrationSettings.getWidth();
			height = calibrationSettings.getHeight();

			leftPadding = calibrationSettings.getUpperLeftDotCoords().x;
			topPadding = calibrationSettings.getUpperLeftDotCoords().y;
		}

		public int getLeftPadding() {
			return leftPadding;
		}

		public int getTopPadding() {
			return topPadding;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public int getColumns() {
			return columns;
		}

		public int getRows() {
			return rows;
		}

		public void setColumns(int columns) {
			this.columns = columns;
		}

		public void setRows(int rows) {
			this.rows = rows;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		/**
		 * Ratio in dots; getPreciseAspectRatio gives the same in pixels.
		 */
		public float getAspectRatio() {
			return (float) columns / (float) rows;
		}

		public float getPreciseAspectRatio() {
			return (float) width / (float) height;
		}

		public void setLeftPadding(int leftPadding) {
			this.leftPadding = leftPadding;
		}

		public void setTopPadding(int topPadding) {
			this.topPadding = topPadding;
		}

		/**
		 * Swaps each pair of width and height values, as used after a page is rotated.
		 */
		private void switchOrientation() {

			int temp = topPadding;
			setTopPadding(getLeftPadding());
			setLeftPadding(temp);

			temp = width;
			setWidth(getHeight());
			setHeight(temp);

			temp = rows;
			setRows(getColumns());
			setColumns(temp);
		}

		@Override
		public String toString() {
			return "\ncolumns = \t" + columns + "\nrows = \t" + rows + "\nwidth = \t" + width +
					"\nheight = \t" + height + "\nleftPadding = \t" + leftPadding + "\ntopPadding" +
					" = " +
					"\t" +
					topPadding;
		}
	}

	/**
	 * When true, onLoadEnded rescales every object to this device before showing it.
	 */
	public boolean mScaleXmlObjects = true;

	/**
	 * Scales xmlObjects position and size to fit onto the current device.
	 */
	public static void scaleXmlObjects(
			final XmlDocument xmlDocument) {
		Log.d(TAG, "scaleXmlObjects: called.");

		// Two calibrations: the original device, rebuilt from the document's corner dots, and the
		// current one.
		DeviceCalibration deviceCalibration = new DeviceCalibration();
		DeviceCalibration currDevice = new DeviceCalibration(Feelif.getCalibrationSettings());

		// 1. calculate original device features
		deviceCalibration.setColumns(Math
				.round(xmlDocument.getBottomRightDotOriginalDevice().getVertexPoint().x));
		// Columns and rows come from the vertex indexes of the original bottom-right dot, rounded.
		deviceCalibration.setRows(Math
				.round(xmlDocument.getBottomRightDotOriginalDevice().getVertexPoint().y));

		// Without an upper-left dot, spacing and paddings are estimated from the bottom-right dot
		// alone.
		if (xmlDocument.getUpperLeftDotOriginalDevice() == null) {

			Log.d(TAG, "scaleXmlObjects: upperLeftDot not found. Approximating...");

			float deltaX = (float) xmlDocument.getBottomRightDotOriginalDevice().getDrawingPoint().x /
					(deviceCalibration.getColumns() + 1);

			float topPadding = xmlDocument.getBottomRightDotOriginalDevice().getDrawingPoint().y -
					deviceCalibration.getColumns() * deltaX;

			float leftPadding = xmlDocument.getBottomRightDotOriginalDevice().getDrawingPoint().x -
					deltaX * deviceCalibration.getRows();

			deviceCalibration.setWidth(Math.round(xmlDocument
					.getBottomRightDotOriginalDevice().getDrawingPoint().x -
					leftPadding));

			deviceCalibration.setHeight(Math.round(xmlDocument
					.getBottomRightDotOriginalDevice().getDrawingPoint().y -
					topPadding));

			deviceCalibration.setLeftPadding(Math.round(leftPadding));
			deviceCalibration.setTopPadding(Math.round(topPadding));

		} else {

			deviceCalibration.setWidth(xmlDocument
					.getBottomRightDotOriginalDevice().getDrawingPoint().x -
					xmlDocument.getUpperLeftDotOriginalDevice().getDrawingPoint().x);

			deviceCalibration.setHeight(xmlDocument
					.getBottomRightDotOriginalDevice().getDrawingPoint().y -
					xmlDocument.getUpperLeftDotOriginalDevice().getDrawingPoint().y);

			deviceCalibration.setLeftPadding(xmlDocument
					.getUpperLeftDotOriginalDevice().getDrawingPoint().x);

			deviceCalibration.setTopPadding(xmlDocument
					.getUpperLeftDotOriginalDevice().getDrawingPoint().y);
		}

		Log.d(TAG, "scaleXmlObjects: originalDevice: " + deviceCalibration.toString());
		Log.d(TAG, "scaleXmlObjects: currentDevice: " + currDevice.toString());

		// 2. remove padding when the devices differ
		boolean reorderXmlObjects = false;

		// The devices differ when dot ratios differ or pixel ratios differ by more than 0.05; then
		// single-page documents have their padding trimmed, and all pages may be reordered.
		if (deviceCalibration.getAspectRatio() != currDevice.getAspectRatio()
				|| Math.abs(deviceCalibration.getPreciseAspectRatio() - currDevice
						.getPreciseAspectRatio()) > 0.05) {

			Log.d(TAG, "scaleXmlObjects: removing padding from this document.");

			if (xmlDocument.getXmlPages().size() == 1) {
				removePagePadding(xmlDocument.getXmlPages(), deviceCalibration);
			}

			reorderXmlObjects = true;
		}

		try {

			int i = 0;

			// 3. assign xmlObjects to the right place
			for (XmlPage xmlPage : xmlDocument.getXmlPages()) {

				Log.d(TAG, "scaleXmlObjects: "
						+ "=====================================\n"
						+ "=====================================");
				Log.d(TAG, "scaleXmlObjects: PAGE = " + (++i));

				// this is in case of portrait rotation
				if (reorderXmlObjects && xmlPage.allowsRotation()) {

					// Rotation happens only on pages that allow it, when one device is wider than
					// tall in dots and the other taller than wide.
					Log.d(TAG, "currDevice: aspectRatio = " + currDevice.getAspectRatio());
					Log.d(TAG, "origDevice: aspectRatio = " + deviceCalibration.getAspectRatio());

					if (deviceCalibration.getAspectRatio() < 1 && currDevice.getAspectRatio() > 1
							|| deviceCalibration.getAspectRatio() > 1 && currDevice.getAspectRatio() < 1) {

						switchDocumentOrientation(xmlDocument, xmlPage, deviceCalibration);
					}
				}

				for (XmlObject xmlObject : xmlPage.getXmlObjects()) {

					if (xmlObject instanceof XmlMask || xmlObject instanceof XmlTile) {

						if (xmlObject instanceof XmlMask) {
							Log.d(TAG, "scaleXmlObjects: xmlObject.getBounds -------------------------------- XmlMask" +
									" -------------------------------------");

						} else {
							Log.d(TAG, "scaleXmlObjects: xmlObject.getBounds -------------------------------- XmlTile" +
									" -------------------------------------");
						}

						Log.d(TAG, "scaleXmlObjects: xmlObject.getBounds PREV: " + xmlObject
								.getPosition().getVertexPoint().toString());
						Log.d(TAG, "scaleXmlObjects: xmlObject.getBounds PREV: " + xmlObject
								.getPosition().getDrawingPoint().toString());
						Log.d(TAG, "scaleXmlObjects: xmlObject.getBounds PREV: " + xmlObject
								.getObjectBounds(Dot.DOT_TYPE.VERTEX).toString());
						Log.d(TAG, "scaleXmlObjects: xmlObject.getBounds PREV: " + xmlObject
								.getObjectBounds(Dot.DOT_TYPE.DRAWING).toString());
						Log.d(TAG,
								"scaleXmlObjects: xmlObject.getBounds PREV: " + (xmlObject.getObjectBounds
										(Dot.DOT_TYPE.DRAWING).width() / xmlObject.getObjectBounds(Dot
										.DOT_TYPE.DRAWING).height())
						);
					}

					// Data charts are not rescaled here.
					if (!(xmlObject instanceof XmlDataChart)) {

						float allowedWidth = currDevice.getWidth();
						float allowedHeight = currDevice.getHeight();
						float allowedColumns = currDevice.getColumns();
						float allowedRows = currDevice.getRows();

						recreateXmlObject(xmlObject);

						float ratio;

						// When the original is at least as wide in dots, width limits: rows shrink
						// to keep its ratio, else columns shrink. E.g. an original 40 by 20 (2.0)
						// on a current 30 by 20 (1.5) gives 30 / 2 = 15 allowed rows.
						if (deviceCalibration.getAspectRatio() >= currDevice.getAspectRatio()) {
							Log.d(TAG, "scaleXmlObjects: first.");

							allowedRows = (1 / deviceCalibration.getAspectRatio()) * currDevice
									.getColumns();

							Log.d(TAG, "scaleXmlObjects: allowedRows = " + allowedRows);

							allowedHeight = Feelif.getCoordinatesFromDotPrecise(new PointF(
									0, allowedRows - 1)).y - currDevice.getTopPadding();

							// Tiles and text scale by pixel size, other objects by dot size, which
							// counts from 0.
							if (xmlObject instanceof XmlTile
									|| xmlObject instanceof XmlText) {

								ratio = getScaleRatio(
										xmlObject.getObjectBounds(Dot.DOT_TYPE.DRAWING).width()
								, deviceCalibration.getWidth(),
										allowedWidth);

							} else {
								// minus because the dot counts from 0
								ratio = getScaleRatio
										(xmlObject.getObjectBounds(Dot.DOT_TYPE.VERTEX).width()
										, deviceCalibration.getColumns() - 1,
												currDevice.getColumns() - 1);
							}

							Log.d(TAG, "scaleXmlObjects: ratio = " + ratio + ".");

						} else {
							Log.d(TAG, "scaleXmlObjects: second.");

							allowedColumns = currDevice.getRows() * deviceCalibration.getAspectRatio();

							Log.d(TAG, "scaleXmlObjects: allowedColumns = " + allowedColumns);

							allowedWidth = Feelif.getCoordinatesFromDotPrecise(new PointF(Math
									.round
											(allowedColumns - 1), 0)).x -
									currDevice.getLeftPadding();

							if (xmlObject instanceof XmlTile
								|| xmlObject instanceof XmlText) {

								ratio = getScaleRatio
										(xmlObject.getObjectBounds(Dot.DOT_TYPE.DRAWING).height(),
												deviceCalibration.getHeight(),
												allowedHeight);

							} else {
								// minus because the dot counts from 0
								ratio = getScaleRatio
										(xmlObject.getObjectBounds(Dot.DOT_TYPE.VERTEX).height(),
												deviceCalibration.getRows() - 1,
												currDevice.getRows() - 1);
							}

							Log.d(TAG, "scaleXmlObjects: ratio = " + ratio + ".");
						}

						Log.d(TAG, "scaleXmlObjects: " +
								"allowedWidth = " + allowedWidth + ", allowedHeight = " + allowedHeight);
						Log.d(TAG, "scaleXmlObjects: xmlObject = " + xmlObject + ".");

						Log.d(TAG, "scaleXmlObjects: xmlObject name = " + xmlObject
								.getTTSMessage().getMessagePage(Locale.ENGLISH, true) + ".");

						Log.d(TAG, "scaleXmlObjects: XmlText: drawing point = " + xmlObject
								.getPosition().getDrawingPoint().toString());

						float ratioWidth;
						float ratioHeight;

						// Text without a drawing dot takes its rounded vertex point as a pixel
						// position relative to the original area.
						if (xmlObject instanceof XmlText && !((XmlText) xmlObject)
								.hasScaleDrawingDot()) {
							Log.d(TAG, "scaleXmlObjects: XmlText: DrawingPoint not found.");

							// we assume the XmlText is on vertexPoint
							PointF realPoint = new PointF(Math.round(xmlObject.getPosition()
									.getVertexPoint().x), Math.round(xmlObject
									.getPosition().getVertexPoint().y));

							ratioWidth = (realPoint.x
									- deviceCalibration.getLeftPadding()) /
									deviceCalibration.getWidth();
							ratioHeight = (realPoint.y
									- deviceCalibration.getTopPadding()) /
									deviceCalibration.getHeight();

							Log.d(TAG, "scaleXmlObjects: ratioWO = " + ratioWidth + ", ratioHO = " +
									"" + ratioHeight);

						} else {
							PointF scaleMidPoint;

							if (xmlObject instanceof XmlText || xmlObject instanceof XmlTile) {

								float xOff = Math.round(xmlObject.getPosition().getDrawingPoint()
												.x);

								float yOff = Math.round(xmlObject.getPosition().getDrawingPoint()
												.y);

								scaleMidPoint = new PointF(xOff, yOff);

							} else {

								// Masks are not snapped to their zoom grid.
								int objZoomLevel = xmlObject.getZoomLevel();
								if (xmlObject instanceof XmlShape && ((XmlShape) xmlObject)
										.isTypeMask()) {
									// masks are not rounded
									objZoomLevel = -1;
								}

								scaleMidPoint = roundTo(new PointF(xmlObject.getPosition().getVertexPoint().x,
												xmlObject.getPosition()
														.getVertexPoint().y),
										objZoomLevel);
							}

							Log.d(TAG, "scaleXmlObjects: xmlObject.getBounds MID: " + scaleMidPoint
									.toString());

							// Tiles keep their relative pixel position, other objects their
							// relative dot position over columns - 1 and rows - 1.
							if (xmlObject instanceof XmlTile) {

								float midX = Math.round(scaleMidPoint.x - deviceCalibration
										.getLeftPadding());
								float midY = Math.round(scaleMidPoint.y - deviceCalibration
										.getTopPadding());

								ratioWidth = midX / deviceCalibration.getWidth();
								ratioHeight = midY / deviceCalibration.getHeight();

							} else {

								ratioWidth = scaleMidPoint.x / Math.round(deviceCalibration
										.getColumns() - 1);
								ratioHeight = scaleMidPoint.y / Math.round(deviceCalibration
										.getRows() - 1);
							}

							Log.d(TAG, "scaleXmlObjects: ratioHO = " + ratioHeight +
									", ratioWO = " + ratioWidth);
						}

						Log.d(TAG, "scaleXmlObjects: height before = " + xmlObject
								.getObjectBounds(Dot.DOT_TYPE.VERTEX).height());
						Log.d(TAG, "scaleXmlObjects: width before = " + xmlObject
								.getObjectBounds(Dot.DOT_TYPE.VERTEX).width());

						Log.d(TAG, "scaleXmlObjects: scale = " + ratio);

						RectF xmlObjectBounds = xmlObject.getObjectBounds(Dot.DOT_TYPE.DRAWING);

						// Size relative to the original area before scaling, used below to
						// re-centre tiles.
						float prevWidthRatio = xmlObjectBounds.width() / deviceCalibration.getWidth();
						float prevHeightRatio = xmlObjectBounds.height() / deviceCalibration.getHeight();

						xmlObject.scale(ratio, true);

						Log.d(TAG, "scaleXmlObjects: height after = " + xmlObject
								.getObjectBounds(Dot.DOT_TYPE.VERTEX).height());
						Log.d(TAG, "scaleXmlObjects: width after = " + xmlObject
								.getObjectBounds(Dot.DOT_TYPE.VERTEX).width());

						if (xmlObject instanceof XmlTile) {
							XmlTile xmlTile = (XmlTile) xmlObject;

							Log.d(TAG, "scaleXmlObjects: boundsBefore = " + xmlTile.getObjectBounds
									(Dot.DOT_TYPE.DRAWING));

							// Grows or shrinks the tile to the size its old relative size takes on
							// this device, half the difference on each side; e.g. a target 200 and
							// a current 180 wide grow it by 10 per side.
							float diffYInset = ((prevHeightRatio * allowedHeight) - xmlTile
									.getObjectBounds(Dot.DOT_TYPE.DRAWING).height()) / 2f;
							float diffXInset = ((prevWidthRatio * allowedWidth) - xmlTile
									.getObjectBounds(Dot.DOT_TYPE.DRAWING).width()) / 2f;

							xmlTile.insetBounds(-diffXInset, -diffYInset);
							Log.d(TAG, "scaleXmlObjects: dx = " + diffXInset + ", dy = " + diffYInset);

							Log.d(TAG, "scaleXmlObjects: boundsAfter = " + xmlTile.getObjectBounds(Dot
									.DOT_TYPE.DRAWING));
						}

						xmlObject.normalize();

						Log.d(TAG, "scaleXmlObjects: after tileRatioHeight = " + (xmlObject
								.getObjectBounds(Dot.DOT_TYPE.DRAWING)
								.height() / allowedHeight));

						// Non-text objects take the same relative position in the allowed grid;
						// e.g. ratio 0.5 with 31 allowed columns gives 15.
						if (!(xmlObject instanceof XmlText)) {
							xmlObject.getPosition().getVertexPoint().x = (allowedColumns - 1)
									* ratioWidth;
							xmlObject.getPosition().getVertexPoint().y = (allowedRows - 1)
									* ratioHeight;
						}

						// Tiles also get their pixel position from the same ratios over the
						// allowed pixel area.
						if (xmlObject instanceof XmlTile) {
							xmlObject.getPosition().getDrawingPoint().x = Math
									.round(currDevice.getLeftPadding() +
											allowedWidth * ratioWidth);
							xmlObject.getPosition().getDrawingPoint().y = Math
									.round(currDevice.getTopPadding() +
											allowedHeight * ratioHeight);
						}

						if (xmlObject instanceof XmlShape) {
							XmlShape xmlShape = (XmlShape) xmlObject;

							if (xmlShape.isTypeMask()) {
								// Masks drop forced rounding after scaling.
								xmlShape.setForceRounding(false);
							}
						}

						Log.d(TAG, "scaleXmlObjects: ------------------------");
					}

					if (xmlObject instanceof XmlTile || xmlObject instanceof XmlShape) {
						Log.d(TAG, "scaleXmlObjects: xmlObject.getBounds AFTER: " + xmlObject
								.getPosition().getVertexPoint()
								.toString());
						Log.d(TAG, "scaleXmlObjects: xmlObject.getBounds AFTER: " + xmlObject
								.getPosition().getDrawingPoint()
								.toString());
						Log.d(TAG, "scaleXmlObjects: xmlObject.getBounds AFTER: " + xmlObject
								.getObjectBounds
										(Dot.DOT_TYPE.VERTEX).toString());
						Log.d(TAG, "scaleXmlObjects: xmlObject.getBounds AFTER: " + xmlObject
								.getObjectBounds
										(Dot.DOT_TYPE.DRAWING).toString());
						Log.d(TAG,
								"scaleXmlObjects: xmlObject.getBounds AFTER: " + (xmlObject.getObjectBounds
										(Dot.DOT_TYPE.DRAWING).width() / xmlObject.getObjectBounds(Dot
										.DOT_TYPE.DRAWING).height()));
					}
				}
			}

		} catch (Exception e) {
			// An exception ends the whole pass, leaving objects handled earlier scaled and the
			// rest as loaded.
			Log.e(TAG, "scaleXmlObjects: exception = " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void switchDocumentOrientation(XmlDocument xmlDocument, XmlPage xmlPage,
												 DeviceCalibration deviceCalibration) {

		Log.d(TAG, "switchDocumentOrientation: called.");

		for (XmlObject xmlObject : xmlPage.getXmlObjects()) {

			// The position dot is changed in place.
			Dot originDot = xmlObject.getPosition();

			// we recreate -- so 90 degree rotation will always work
			recreateXmlObject(xmlObject);

			boolean isXmlTile = xmlObject instanceof XmlTile;

			if (isXmlTile) {
				// get drawing point
				int oldX = originDot.getDrawingPoint().x;
				// The new x is the old y; the new y mirrors the old x across the area; e.g.
				// padding 40, width 900, object 100 and old x 140 give 40 + 900 - 100 - 100 = 740.
				originDot.getDrawingPoint().x = originDot.getDrawingPoint().y;

				originDot.getDrawingPoint().y = Math.round(deviceCalibration.getLeftPadding() +
						deviceCalibration.getWidth() -
						xmlObject.getObjectBounds(Dot.DOT_TYPE.DRAWING).width() -
						(oldX - deviceCalibration.getLeftPadding()));

			} else {
				// get vertex point
				float oldX = originDot.getVertexPoint().x;
				// Same mirror in dots; e.g. 31 columns, object width 4 and old x 6 give 30 - 4 - 6
				// = 20.
				originDot.getVertexPoint().x = originDot.getVertexPoint().y;

				originDot.getVertexPoint().y = Math.round(deviceCalibration.getColumns() - 1 -
						xmlObject.getObjectBounds(Dot.DOT_TYPE.VERTEX).width() -
						Math.round(oldX));
			}

			// Tile bitmaps are created here with the original device's size.
			if (isXmlTile) {
				handleCreateXmlTile(xmlDocument, (XmlTile) xmlObject, deviceCalibration.getWidth(),
						deviceCalibration.getHeight());
			}

			xmlObject.rotate(-90);

			xmlObject.removeInnerOffsets();
		}

		// The original calibration is swapped after the page, so the rest of scaleXmlObjects uses
		// the swapped values.
		deviceCalibration.switchOrientation();
	}

	/**
	 * Shrinks the calibration to the bounds of all objects and, in the new
	 * way, moves the objects to the (0, 0) position.
	 *
	 * @param xmlPages
	 * @param calibrationSettings
	 */
	public static void removePagePadding(ArrayList<XmlPage> xmlPages,
			DeviceCalibration calibrationSettings) {
		Rect bounds = getAllObjectsBounds(xmlPages, calibrationSettings);
		// bound to the calibration settings
		bounds.left = Math.max(0, bounds.left);
		// Bounds are clamped to the grid of the original calibration.
		bounds.top = Math.max(0, bounds.top);
		bounds.right = Math.min(calibrationSettings.getColumns() - 1, bounds.right);
		bounds.bottom = Math.min(calibrationSettings.getRows() - 1, bounds.bottom);
		Log.d(TAG, "removePagePadding: bounds of all objects : " + bounds.toShortString());

		// The old way keeps the origin and cuts the area to the last used column and row; e.g. 31
		// columns with objects reaching column 20 leave 21 columns and 21 / 31 of the width.
		if (!mNewWay) {

			Point maxAxis = new Point(bounds.right, bounds.bottom);

			float newWidthRatio = (float) (maxAxis.x + 1) / calibrationSettings.getColumns();
			float newHeightRatio = (float) (maxAxis.y + 1) / calibrationSettings.getRows();

			calibrationSettings.setColumns(maxAxis.x + 1);
			calibrationSettings.setRows(maxAxis.y + 1);

			Point newPointDiff = new Point(
					Math.round(newWidthRatio * calibrationSettings.getWidth()),
					Math.round(newHeightRatio * calibrationSettings.getHeight()));
			calibrationSettings.setWidth(newPointDiff.x);
			calibrationSettings.setHeight(newPointDiff.y);
		} else {

			// The new way cuts the area to the objects' bounding box and moves every object so the
			// box starts at dot (0, 0).
			float newWidthRatio = (float) (bounds.width() + 1) / calibrationSettings.getColumns();
			float newHeightRatio = (float) (bounds.height() + 1) / calibrationSettings.getRows();

			calibrationSettings.setColumns(bounds.width() + 1);
			calibrationSettings.setRows(bounds.height() + 1);

			Point newPointDiff = new Point(
					Math.round(newWidthRatio * calibrationSettings.getWidth()),
					Math.round(newHeightRatio * calibrationSettings.getHeight()));

			calibrationSettings.setWidth(newPointDiff.x);
			calibrationSettings.setHeight(newPointDiff.y);

			// Pixels per dot step in the trimmed area, used to shift tiles by pixels.
			float ratioWidth = (float) calibrationSettings.getWidth() / (calibrationSettings.getColumns() -
					1);
			float ratioHeight = (float) calibrationSettings.getHeight() / (calibrationSettings.getRows() -
					1);

			for (XmlPage page : xmlPages) {

				for (XmlObject xmlObject : page.getXmlObjects()) {

					// Tiles move their pixel position, other objects their dot position.
					if (xmlObject instanceof XmlTile) {
						xmlObject.getPosition().getDrawingPoint().offset(
								Math.round(-bounds.left * ratioWidth),
								Math.round(-bounds.top * ratioHeight));

					} else {
						xmlObject.getPosition().getVertexPoint().offset(
								-bounds.left, -bounds.top);
					}
				}
			}

		}
	}

	/**
	 * Shapes are rebuilt and normalized; tiles are only normalized; other objects are untouched.
	 */
	public static void recreateXmlObject(XmlObject xmlObject) {

		if (xmlObject instanceof XmlShape) {

			XmlShape xmlShape = (XmlShape) xmlObject;
			// after recreation it must be normalized
			xmlShape.recreate();
			xmlShape.normalize();

		} else if (xmlObject instanceof XmlTile) {
			XmlTile xmlTile = (XmlTile) xmlObject;
			xmlTile.normalize();
		}
	}

	/**
	 * @param objectWidth size of the object
	 * @param firstCount  size on the original device
	 * @param pseudoCount size on the current device
	 * @return the scale ratio
	 */
	public static float getScaleRatio(float objectWidth, float firstCount, float pseudoCount) {
		// Reduces to pseudoCount / firstCount whatever the width, except that a width of 0 gives
		// NaN; e.g. 30 and 40 give 0.75.
		return pseudoCount * (objectWidth / firstCount) / objectWidth;
	}
}
