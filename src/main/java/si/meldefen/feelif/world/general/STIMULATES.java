/*
 * Lists the stimulus a stage uses: vibration, sound, or both together.
 */
package si.meldefen.feelif.world.general;

public enum STIMULATES {
    VIBRATION,
    SOUND,
    VIBRATION_SOUND
}
