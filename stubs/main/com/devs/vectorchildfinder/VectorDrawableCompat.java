/*
 * Stand-in for com.devs.vectorchildfinder (not served by any registry here): the drawable that
 * VectorChildFinder parses from a <vector> resource. It reads the vector's size and viewport and
 * each <path> (name, pathData, fillColor), and draws the paths filled, scaled from the viewport to
 * its bounds. Groups, strokes and transforms are not read.
 */
package com.devs.vectorchildfinder;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VectorDrawableCompat extends Drawable {

    // obtainAttributes needs the attribute ids in ascending order.
    private static final int[] VECTOR_ATTRS = {android.R.attr.height, android.R.attr.width,
            android.R.attr.viewportWidth, android.R.attr.viewportHeight};
    private static final int[] PATH_ATTRS = {android.R.attr.name, android.R.attr.fillColor, android.R.attr.pathData};

    private final List<VFullPath> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Path scaledPath = new Path();
    private int width;
    private int height;
    private float viewportWidth;
    private float viewportHeight;
    private int alpha = 255;

    VectorDrawableCompat(Resources res, int vectorResId) {
        paint.setStyle(Paint.Style.FILL);
        try (XmlResourceParser parser = res.getXml(vectorResId)) {
            AttributeSet attrs = Xml.asAttributeSet(parser);
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("vector".equals(parser.getName())) {
                    TypedArray a = res.obtainAttributes(attrs, VECTOR_ATTRS);
                    height = a.getDimensionPixelSize(0, 0);
                    width = a.getDimensionPixelSize(1, 0);
                    // When viewportWidth or viewportHeight is missing, this code falls back to the
                    // pixel size. The library's VectorDrawableCompat instead rejects a <vector>
                    // whose viewport or size is not positive with an XmlPullParserException.
                    viewportWidth = a.getFloat(2, width);
                    viewportHeight = a.getFloat(3, height);
                    a.recycle();
                } else if ("path".equals(parser.getName())) {
                    TypedArray a = res.obtainAttributes(attrs, PATH_ATTRS);
                    paths.add(new VFullPath(a.getString(0), a.getColor(1, 0),
                            PathParser.createPathFromPathData(a.getString(2))));
                    a.recycle();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new Resources.NotFoundException("Vector drawable " + vectorResId + " cannot be read: " + e);
        }
    }

    VFullPath findPath(String name) {
        for (VFullPath path : paths) {
            if (name.equals(path.name)) {
                return path;
            }
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        matrix.setScale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        matrix.postTranslate(bounds.left, bounds.top);
        for (VFullPath path : paths) {
            path.path.transform(matrix, scaledPath);
            paint.setColor(path.fillColor);
            paint.setAlpha(Color.alpha(path.fillColor) * alpha / 255);
            canvas.drawPath(scaledPath, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public class VFullPath {

        private final String name;
        private final Path path;
        private int fillColor;

        VFullPath(String name, int fillColor, Path path) {
            this.name = name;
            this.fillColor = fillColor;
            this.path = path;
        }

        /**
         * Recolours the path; the drawable redraws itself on the view that shows it.
         */
        public void setFillColor(int color) {
            fillColor = color;
            invalidateSelf();
        }
    }
}
