/*
 * Drives the playground fragment with raw touch events dispatched to the main activity, idling
 * after each event. One test swipes between dot centres of PlatformStandIn's grid. Each swipe
 * should turn the bird image to the swipe's direction, speak that direction through FeelifPlayer
 * and start a vibration. The other test opens the colour game and holds a finger on one cell of
 * the colour grid. That cell's colour name should be spoken and the bird should be shown drawn in
 * that colour, then hidden again when the finger lifts.
 */
package si.meldefen.feelif.world.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static si.meldefen.feelif.feeliflib.FeelifPlayer.lastSpoken;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.stubs.PlatformStandIn;
import si.meldefen.feelif.world.R;
import si.meldefen.feelif.world.activityFunctions.CategoriesTutorialFunctions;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.GAME_TYPE;
import si.meldefen.feelif.world.playstore.fragments.PlaygroundFragment;

@RunWith(RobolectricTestRunner.class)
public class PlaygroundTest {

    private static void touch(PSMainActivity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, and the metastate is 0. Each event is a
        // separate MotionEvent, so a gesture is built from successive calls.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        Screens.idle();
    }

    /** The centre of a dot of the stand-in's grid, in pixels. */
    private static float[] dot(Context context, int column, int row) {
        // The screen is split evenly into PlatformStandIn's columns and rows, and a dot's centre
        // lies half a pitch in. For example, if widthPixels were 320 and there were 16 columns,
        // pitchX would be 20 and column 10 would map to x = 10.5 × 20 = 210.
        float pitchX = context.getResources().getDisplayMetrics().widthPixels / (float) PlatformStandIn.columns;
        float pitchY = context.getResources().getDisplayMetrics().heightPixels / (float) PlatformStandIn.rows;
        return new float[]{(column + 0.5f) * pitchX, (row + 0.5f) * pitchY};
    }

    private static ShadowVibrator vibrator() {
        return shadowOf((Vibrator) Screens.context().getSystemService(Context.VIBRATOR_SERVICE));
    }

    private static View lastChild(PSMainActivity activity, int groupId) {
        ViewGroup group = activity.findViewById(groupId);
        // The bird (or the colour grid) is taken as the container's last child, which assumes the
        // fragment adds it after the container's other views.
        return group.getChildAt(group.getChildCount() - 1);
    }

    @Test
    public void birdTurnsToTheSwipeAndItsVibrationPlays() {
        Screens.signIn(1);
        PSMainActivity activity = Screens.startMain();
        // Row 3 of the main menu list opens PlaygroundFragment, which the next line checks.
        Screens.click(Screens.row(activity, R.id.recyclerView, 3));
        assertTrue(activity.getCurrentFragment() instanceof PlaygroundFragment);
        ImageView bird = (ImageView) lastChild(activity, R.id.containerView);
        assertEquals(R.drawable.ic_bird_directions, shadowOf(bird.getDrawable()).getCreatedFromResId());

        long[] previous = null;
        // Each row is {from column, from row, to column, to row, expected direction, expected
        // drawable}. The first swipe moves 8 columns left on row 14; the second moves 11 rows up
        // in column 10.
        int[][] swipes = {{10, 14, 2, 14, Feelif.Directions.DIRECTION_LEFT, R.drawable.ic_bird_left},
                {10, 14, 10, 3, Feelif.Directions.DIRECTION_UP, R.drawable.ic_bird_up}};
        for (int[] swipe : swipes) {
            float[] from = dot(activity, swipe[0], swipe[1]), to = dot(activity, swipe[2], swipe[3]);
            touch(activity, MotionEvent.ACTION_DOWN, from[0], from[1]);
            // The whole distance is covered in a single MOVE before the UP, so the gesture is
            // judged from its start and end points.
            touch(activity, MotionEvent.ACTION_MOVE, to[0], to[1]);
            touch(activity, MotionEvent.ACTION_UP, to[0], to[1]);
            assertEquals(swipe[5], shadowOf(bird.getDrawable()).getCreatedFromResId());
            assertEquals(Feelif.Directions.getStringForDirection(activity, swipe[4]), lastSpoken());
            assertTrue(vibrator().isVibrating());
            // On the first swipe previous is null, so any non-null pattern passes. assertNotEquals
            // compares long arrays with Object.equals.
            assertNotEquals(previous, vibrator().getPattern());
            previous = vibrator().getPattern();
        }
    }

    @Test
    public void colourGridTintsTheBirdWithTheTouchedColour() {
        Screens.signIn(1);
        PSMainActivity activity = Screens.startMain();
        // This switches straight to the fragment with the extras for GAME_TYPE.COLORS, without
        // going through a menu row, so the colour grid is shown.
        activity.switchToFragment(PlaygroundFragment.class, CategoriesTutorialFunctions.getExtras(GAME_TYPE.COLORS));
        Screens.idle();
        RecyclerView grid = (RecyclerView) lastChild(activity, R.id.containerView);
        Feelif.AccessibilityColors[] colours = Feelif.AccessibilityColors.getAllColors(MainFunctions.getColorSpace());
        // The grid is expected to have one cell per colour of the current colour space, in the
        // same order as the array, since cell 5 is matched to colours[5].
        assertEquals(colours.length, grid.getAdapter().getItemCount());

        // findViewByPosition gives null for a cell that is not laid out, so cell 5 must be on
        // screen.
        View cell = grid.getLayoutManager().findViewByPosition(5);
        int[] at = new int[2];
        cell.getLocationOnScreen(at);
        // This touches the centre of cell 5 in screen coordinates (its on-screen corner plus half
        // its size). Only DOWN is sent, so the bird stays shown while the finger is held.
        touch(activity, MotionEvent.ACTION_DOWN, at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f);

        assertEquals(colours[5].getName(activity), lastSpoken());
        assertTrue(vibrator().isVibrating());
        ImageView bird = (ImageView) lastChild(activity, R.id.rootContainer);
        assertEquals(View.VISIBLE, bird.getVisibility());
        // The bird's three paths are drawn in the touched colour.
        Drawable drawable = bird.getDrawable();
        // The drawable is drawn into an offscreen 96×96 canvas, so the shadow canvas records each
        // path and the paint used for it.
        drawable.setBounds(0, 0, 96, 96);
        Canvas canvas = new Canvas(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        drawable.draw(canvas);
        assertEquals(3, shadowOf(canvas).getPathPaintHistoryCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[5].getValue(), shadowOf(canvas).getDrawnPathPaint(i).getColor());
        }

        // Lifting the finger at the same point hides the bird again.
        touch(activity, MotionEvent.ACTION_UP, at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f);
        assertEquals(View.GONE, bird.getVisibility());
    }
}
