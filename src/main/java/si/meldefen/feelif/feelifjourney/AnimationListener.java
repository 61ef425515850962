/*
 * Callbacks for when the game finishes loading and when an animation ends.
 */
package si.meldefen.feelif.feelifjourney;

public interface AnimationListener {
    public void onAnimationEnded();
    public void onGameLoaded();
}
