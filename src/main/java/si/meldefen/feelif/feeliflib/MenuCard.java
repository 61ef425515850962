package si.meldefen.feelif.feeliflib;

import android.content.Intent;
import android.graphics.Typeface;

/**
 * Grid item data type.
 */
public class MenuCard {

    /**
     * Defines {@link android.app.Activity} or other action for this MenuCard item. Default is START_ACTIVITY, which is to start a new {@link android.app.Activity}.
     */
    public enum Action {START_ACTIVITY, CLOSE_CURRENT_ACTIVITY, NOTHING};

    /**
     * Menu item display name, short
     */
    private String name;
    /**
     * Menu item icon (font icon from fontawesome.ttf)
     */
    private String icon;
    /**
     * Menu item typeface (optional)
     */
    private Typeface typeface = null;
    /**
     * Icon Text Size
     */
    private float iconSize = -1;
    /**
     * Menu item typeface path (optional)
     */
    private String typefacePath = "fontawesome.ttf";
    /**
     * Stores the utterance id for this menu card.
     */
    private String utteranceId = null;
    /**
     * Starts at -1 until setId is called. The field is package-private, so classes in this package
     * can read or write it without the accessors.
     */
    int id = -1;
    /**
     * Stores if this menu card has been clicked.
     */
    private boolean clicked = false;
    private Intent intent;
    private Action menuAction;
    /**
     * Null when a constructor without a preclickTTS argument is used.
     */
    private String preclickTTS;
    /**
     * False when a constructor without a doubleClick argument is used.
     */
    private boolean doubleClick;



    public String getUtteranceId() {
        return utteranceId;
    }

    public void setUtteranceId(String utteranceId) {
        this.utteranceId = utteranceId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTypeface(Typeface typeface){
        this.typeface = typeface;
    }

    public void setTypefacePath(String typefacePath) {
        this.typefacePath = typefacePath;
    }

    public String getTypefacePath(){
        return typefacePath;
    }

    public void setIconSize(float iconSize){
        this.iconSize = iconSize;
    }

    public Typeface getTypeface(){
        return typeface;
    }

    public float getIconSize(){
        return iconSize;
    }

    /**
     * The path is assigned after delegating because the six-argument constructor leaves it alone.
     * Constructors without this argument keep "fontawesome.ttf".
     */
    public MenuCard(String name, String icon, String typefacePath, Intent intent) {
        this (name, icon, intent, Action.START_ACTIVITY, null, false);
        this.typefacePath = typefacePath;
    }

    public MenuCard(String name, String icon, Intent intent) {
        this (name, icon, intent, Action.START_ACTIVITY, null, false);
    }

    public MenuCard(String name, String icon, Intent intent, Action action) {
        this (name, icon, intent, action, null, false);
    }

    public MenuCard(String name, String icon, String typefacePath, Intent intent, Action action) {
        this (name, icon, intent, action, null, false);
        this.typefacePath = typefacePath;
    }

    /**
     * Passes START_ACTIVITY, so a null intent here still ends up as NOTHING.
     */
    public MenuCard(String name, String icon, Intent intent, String preclickTTS, boolean doubleClick) {
        this(name, icon, intent, Action.START_ACTIVITY , preclickTTS, doubleClick);
    }

    /**
     * @param menuAction Defines {@link Action} that item does. Without an intent, Action.START_ACTIVITY becomes Action.NOTHING.
     */
    public MenuCard(String name, String icon, Intent intent, Action menuAction, String preclickTTS, boolean doubleClick) {
        this.name = name;
        this.icon = icon;
        this.intent = intent;
        // The null-intent check runs only at construction. A later setIntent(null) or
        // setMenuAction(START_ACTIVITY) does not run it again.
        if (intent == null && menuAction == Action.START_ACTIVITY){
            this.menuAction = Action.NOTHING;
        } else {
            this.menuAction = menuAction;
        }
        this.preclickTTS = preclickTTS;
        this.doubleClick = doubleClick;
    }


    /**
     * Menu item display name, short
     * @param name
     */
    public void setName(String  name) {
        this.name = name;
    }

    /**
     * @return Menu item display name, short
     */
    public String getName() {
        return this.name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return this.icon;
    }

    /**
     * An action that Menu Item should make when clicked.
     * @param menuAction
     */
    public void setMenuAction(Action menuAction) {
        // Stores the action as given, with no check against the intent, unlike the constructor.
        this.menuAction = menuAction;
    }

    /**
     * An action that Menu Item will make when clicked.
     * @return {@link Action} to be taken.
     */
    public Action getMenuAction() {
        return menuAction;
    }

    public void setPreclickTTS(String preclickTTS) {
        this.preclickTTS = preclickTTS;
    }

    public String getPreclickTTS() {
        return this.preclickTTS;
    }

    /**
     * @param intent The Intent to be called. Used to start new Activity or Fragment Component.
     */
    public void setIntent(Intent intent) {
        // Changing the intent leaves menuAction as it was, even when the new intent is null.
        this.intent = intent;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public void setDoubleClick(boolean doubleClick) {
        this.doubleClick = doubleClick;
    }

    public boolean getDoubleClick() {
        return this.doubleClick;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean getClicked() {
        return this.clicked;
    }



}
