package si.meldefen.feelif.feeliflib.xml.creator.vibrations;

/**
 * A waveform for VibrationEffect.createWaveform: timings in ms and an amplitude (0-255) for each.
 */
public class AmplitudeData {

    private long[] timings;
    private int[] amplitudes;

    public AmplitudeData(long[] timings, int[] amplitudes) {
        this.timings = timings;
        this.amplitudes = amplitudes;
    }

    public long[] getTimings() {
        return timings;
    }

    public int[] getAmplitudes() {
        return amplitudes;
    }
}
