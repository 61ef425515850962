/*
 * Holds one menu entry: title, optional description, a Theme of four colours, up to two image
 * resource ids, an optional action, a LEVEL and a locked flag. Adapters read these fields to draw
 * the entry, and run() executes the action only when one was given. unlock compares the player's
 * current level with the level number behind this entry's LEVEL and clears the lock once it is
 * reached. Theme also offers shared preset instances, and ItemAdapter picks its drawing path by
 * comparing against those instances by reference, since Theme does not override equals.
 */
package si.meldefen.feelif.world.playstore;

import android.content.Context;
import android.graphics.Color;

import si.meldefen.feelif.feeliflib.Feelif;
import si.meldefen.feelif.world.activityFunctions.LevelsFunctions;
import si.meldefen.feelif.world.activityFunctions.MainFunctions;
import si.meldefen.feelif.world.general.LEVEL;

public class Item {

    private String title;
    private String description;
    private Theme theme;
    private LEVEL level;

    public Feelif.AccessibilityColors getColor() {
        return color;
    }

    public void setColor(Feelif.AccessibilityColors color) {
        this.color = color;
    }

    private Feelif.AccessibilityColors color;

    /**
     * 0 selects the first image id and any other value selects the second. An id of 0 stands for
     * no image, as hasTwoImageRids shows.
     */
    public int getImageRid(int num) {
        return (num == 0 ? imageRid : imageRid2);
    }

    private int imageRid;
    private int imageRid2;
    private Runnable runnable;
    private boolean locked = false;

    /**
     * Leaves every field unset: null title, description, theme and level, both image ids 0, no
     * action, and unlocked.
     */
    public Item() {

    }

    /**
     * Every other constructor except the empty one ends here; the shorter ones pass 0 for the
     * image, null for the description or action, and feelifTheme when no theme is given.
     */
    public Item(String title, String description, int imageRid, Theme theme, Runnable r) {
        this.title = title;
        this.description = description;
        this.imageRid = imageRid;
        this.theme = theme;
        this.runnable = r;
    }

    public Item(String title, int imageRid, Theme theme) {
        this(title, imageRid, theme, null);
    }

    public Item(String title, String description) {
        this(title, description, 0, Theme.feelifTheme, null);
    }

    public Item(String title, String description, Theme theme) {
        this(title, description, 0, theme, null);
    }

    public Item(String title, String description, int imageRid, Theme theme) {
        this(title, description, imageRid, theme, null);
    }

    public Item(String title, int imageRid, Theme theme, Runnable r) {
        this(title, null, imageRid, theme, r);
    }

    public void run() {
        if (runnable != null)
            runnable.run();
    }

    /**
     * Returns true only when this call changes the item from locked to unlocked; an already
     * unlocked item, or a locked one whose required level number is above the player's current
     * level, returns false. For example, player level 5 against a required level 5 unlocks, but
     * against 6 it does not.
     */
    public boolean unlock(Context context) {
        if (isLocked()) {
            if (MainFunctions.getLevel(context) >= LevelsFunctions.getGameLevel(context, this.level).getLevelNum()) {
                setLocked(false);
                return true;
            }
        }

        return false;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean hasTwoImageRids() {
        return (imageRid != 0 && imageRid2 != 0);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLevel(LEVEL level) {
        this.level = level;
    }

    public LEVEL getLevel() {
        return this.level;
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(final Theme theme) {
        this.theme = theme;
    }

    public void setImageRid(int imageRid) {
        this.imageRid = imageRid;
    }

    /**
     * With fewer than two entries the copy stops at the first failure and the exception is
     * swallowed: a one-element array sets only the first id and keeps the old second id, and a
     * null or empty array changes nothing.
     */
    public void setImageRids(int[] images) {
        try {
            this.imageRid = images[0];
            this.imageRid2 = images[1];
        } catch (Exception e) {
        }
    }

    /**
     * Colours are packed ARGB ints as used by android.graphics.Color. Instances are compared only
     * by reference, so just the preset objects themselves match the checks in ItemAdapter.
     */
    public static class Theme {

        public static final Theme lockedTheme = new Theme(Color.WHITE, Color.WHITE, Color.GRAY, Color.WHITE);

        public static final Theme redTheme = new Theme(Color.WHITE, Color.WHITE, Color.rgb(234, 92, 72), Color.WHITE);
        public static final Theme yellowTheme = new Theme(Color.WHITE, Color.WHITE, Color.rgb(225, 197, 33), Color.WHITE);
        public static final Theme greenTheme = new Theme(Color.WHITE, Color.WHITE, Color.rgb(96, 187, 70), Color.WHITE);
        public static final Theme blueTheme = new Theme(Color.WHITE, Color.WHITE, Color.rgb(61, 89, 168), Color.WHITE);

        public static final Theme feelifTheme = new Theme(Color.BLACK, Color.WHITE, Color.WHITE, Color.GRAY);
        public static final Theme feelifHighlightTheme = new Theme(Color.WHITE, Color.WHITE, 0xFFF7941E, Color.WHITE);

        private int titleColor, imageColor, backgroundColor, descriptionColor;


        /**
         * Starts from white title, image and description over the given background, then turns the
         * title black when the background equals one of the seven listed accessibility colours;
         * the description stays white even then.
         */
        public Theme(int backgroundColor) {
            this(Color.WHITE, Color.WHITE, backgroundColor, Color.WHITE);
            if (backgroundColor == Feelif.AccessibilityColors.colorWhite.getValue() ||
                    backgroundColor == Feelif.AccessibilityColors.colorTeal.getValue() ||
                    backgroundColor == Feelif.AccessibilityColors.colorLimeGreen.getValue() ||
                    backgroundColor == Feelif.AccessibilityColors.colorYellow.getValue() ||
                    backgroundColor == Feelif.AccessibilityColors.color_WIN_yellow.getValue() ||
                    backgroundColor == Feelif.AccessibilityColors.color_WIN_lime.getValue() ||
                    backgroundColor == Feelif.AccessibilityColors.colorLightGray.getValue()) {
                this.titleColor = Color.BLACK;
            }
        }

        public Theme(int titleColor, int imageColor, int backgroundColor, int descriptionColor) {
            this.titleColor = titleColor;
            this.imageColor = imageColor;
            this.backgroundColor = backgroundColor;
            this.descriptionColor = descriptionColor;
        }


        public int getTitleColor() {
            return titleColor;
        }

        public int getImageColor() {
            return imageColor;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

        public int getDescriptionColor() {
            return descriptionColor;
        }
    }


}
