/*
 * Lays out a CharSequence with StaticLayout, wrapped to a given width, and paints it on a Canvas
 * with its top-left corner at (x, y). Each overload turns null arguments into defaults, builds a
 * layout, then translates the canvas, draws and restores it. The shortest overload forwards to the
 * 15-argument one with every option null. The 18- and 19-argument overloads add max lines, break
 * strategy, hyphenation and justification settings.
 */
package si.meldefen.feelif.feeliflib;

import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

public class XmlTextCanvas {

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private XmlTextCanvas() {
    }

    public static void drawMultilineText(Canvas canvas, CharSequence source, TextPaint textPaint, int width, float x, float y) {
        // All options are null, so the defaults in the 15-argument overload apply: the whole text,
        // ALIGN_NORMAL, first-strong LTR direction, normal line spacing, padding included and no
        // ellipsizing.
        drawMultilineText(canvas, source, textPaint, width, x, y, null, null, null, null, null, null, false, null, null);
    }

    public static void drawMultilineText(Canvas canvas, CharSequence source, TextPaint textPaint, int width, float x, float y, Integer bufStart, Integer bufEnd, Layout.Alignment align, TextDirectionHeuristic textDir, Float spacemult, Float spacingAdd, Boolean includePad, Integer ellipsizedWidth, TextUtils.TruncateAt ellipsize) {
        // Null bufStart and bufEnd cover the whole source, e.g. a 12-character source is laid out
        // over [0, 12).
        int BufStart = bufStart == null ? 0 : bufStart;
        int BufEnd = bufEnd == null ? source.length() : bufEnd;
        StaticLayout layout;
        Layout.Alignment Align = align == null ? Layout.Alignment.ALIGN_NORMAL : align;
        TextDirectionHeuristic TextDir = textDir == null ? TextDirectionHeuristics.FIRSTSTRONG_LTR : textDir;
        // A multiplier of 1 and an extra of 0 keep the font's natural line spacing.
        float Spacemult = spacemult == null ? 1 : spacemult;
        float SpacingAdd = spacingAdd == null ? 0 : spacingAdd;
        boolean IncludePad = includePad == null ? true : includePad;
        // The ellipsizing width defaults to the wrapping width; ellipsize itself passes through as
        // given, and null means the text is never shortened.
        int EllipsizedWidth = ellipsizedWidth == null ? width : ellipsizedWidth;

        // StaticLayout.Builder exists from API 23, and older devices fall back to the constructor.
        // The constructor takes the multiplier before the extra, while the builder's
        // setLineSpacing takes the extra first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout = StaticLayout.Builder.obtain(source, BufStart, BufEnd, textPaint, width)
                    .setAlignment(Align)
                    .setTextDirection(TextDir)
                    .setLineSpacing(SpacingAdd, Spacemult)
                    .setIncludePad(IncludePad)
                    .setEllipsizedWidth(EllipsizedWidth)
                    .setEllipsize(ellipsize)
                    .build();
        } else {
            layout = new StaticLayout(source, BufStart, BufEnd, textPaint, width, Align, Spacemult, SpacingAdd, IncludePad, ellipsize, EllipsizedWidth);
        }
        // The layout draws from its own origin, so the translate places it at (x, y); save and
        // restore keep that translate from leaking into later drawing on the canvas.
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
    }

    public static void drawMultilineText(Canvas canvas, CharSequence source, TextPaint textPaint, int width, float x, float y, Integer bufStart, Integer bufEnd, Layout.Alignment align, TextDirectionHeuristic textDir, Float spacemult, Float spacingAdd, Boolean includePad, Integer ellipsizedWidth, TextUtils.TruncateAt ellipsize, Integer maxLines, Integer breakStrategy, Integer hyphenationFrequency) {
        int BufStart = bufStart == null ? 0 : bufStart;
        int BufEnd = bufEnd == null ? source.length() : bufEnd;
        StaticLayout layout;
        // Unlike the other overloads, a null alignment here centres each line.
        Layout.Alignment Align = align == null ? Layout.Alignment.ALIGN_CENTER : align;
        TextDirectionHeuristic TextDir = textDir == null ? TextDirectionHeuristics.FIRSTSTRONG_LTR : textDir;
        float Spacemult = spacemult == null ? 1 : spacemult;
        float SpacingAdd = spacingAdd == null ? 0 : spacingAdd;
        boolean IncludePad = includePad == null ? true : includePad;
        int EllipsizedWidth = ellipsizedWidth == null ? width : ellipsizedWidth;
        // Integer.MAX_VALUE lines means no line limit; 0 for break strategy and hyphenation
        // selects the simple strategy with hyphenation off.
        int MaxLines = maxLines == null ? Integer.MAX_VALUE : maxLines;
        int BreakStrategy = breakStrategy == null ? 0 : breakStrategy;
        int HyphenationFrequency = hyphenationFrequency == null ? 0 : hyphenationFrequency;

        // Uses the builder without a version check, so callers of this overload need API 23 or
        // higher.
        layout = StaticLayout.Builder.obtain(source, BufStart, BufEnd, textPaint, width)
                .setAlignment(Align)
                .setTextDirection(TextDir)
                .setLineSpacing(SpacingAdd, Spacemult)
                .setIncludePad(IncludePad)
                .setEllipsizedWidth(EllipsizedWidth)
                .setEllipsize(ellipsize)
                .setMaxLines(MaxLines)
                .setBreakStrategy(BreakStrategy)
                .setHyphenationFrequency(HyphenationFrequency)
                .build();

        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Draw multiline text to canvas
     * Saves and restores canvas state, basically painting without side effects
     */
    public static void drawMultilineText(Canvas canvas, CharSequence source, TextPaint textPaint, int width, float x, float y, Integer bufStart, Integer bufEnd, Layout.Alignment align, TextDirectionHeuristic textDir, Float spacemult, Float spacingAdd, Boolean includePad, Integer ellipsizedWidth, TextUtils.TruncateAt ellipsize, Integer maxLines, Integer breakStrategy, Integer hyphenationFrequency, Integer justificationMode) {
        // Uses the same defaults as the 15-argument overload (ALIGN_NORMAL) plus the 18-argument
        // limits; a null justificationMode gives 0, which means no justification.
        int BufStart = bufStart == null ? 0 : bufStart;
        int BufEnd = bufEnd == null ? source.length() : bufEnd;
        StaticLayout layout;
        Layout.Alignment Align = align == null ? Layout.Alignment.ALIGN_NORMAL : align;
        TextDirectionHeuristic TextDir = textDir == null ? TextDirectionHeuristics.FIRSTSTRONG_LTR : textDir;
        float Spacemult = spacemult == null ? 1 : spacemult;
        float SpacingAdd = spacingAdd == null ? 0 : spacingAdd;
        boolean IncludePad = includePad == null ? true : includePad;
        int EllipsizedWidth = ellipsizedWidth == null ? width : ellipsizedWidth;
        int MaxLines = maxLines == null ? Integer.MAX_VALUE : maxLines;
        int BreakStrategy = breakStrategy == null ? 0 : breakStrategy;
        int HyphenationFrequency = hyphenationFrequency == null ? 0 : hyphenationFrequency;
        int JustificationMode = justificationMode == null ? 0 : justificationMode;

        // setJustificationMode is available from API 26, so this overload needs that level.
        layout = StaticLayout.Builder.obtain(source, BufStart, BufEnd, textPaint, width)
                .setAlignment(Align)
                .setTextDirection(TextDir)
                .setLineSpacing(SpacingAdd, Spacemult)
                .setIncludePad(IncludePad)
                .setEllipsizedWidth(EllipsizedWidth)
                .setEllipsize(ellipsize)
                .setMaxLines(MaxLines)
                .setBreakStrategy(BreakStrategy)
                .setHyphenationFrequency(HyphenationFrequency)
                .setJustificationMode(JustificationMode)
                .build();

        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
    }
}
