/*
 * Stand-in for com.devs.vectorchildfinder (not served by any registry here): only the members that
 * PlaygroundFragment calls. It reads the vector drawable's XML, shows it on the ImageView and
 * hands out its named paths, whose fill colour can then be changed.
 */
package com.devs.vectorchildfinder;

import android.content.Context;
import android.widget.ImageView;

public class VectorChildFinder {

    private final VectorDrawableCompat vectorDrawable;

    public VectorChildFinder(Context context, int vectorResId, ImageView imageView) {
        vectorDrawable = new VectorDrawableCompat(context.getResources(), vectorResId);
        imageView.setImageDrawable(vectorDrawable);
    }

    /**
     * The path whose android:name is the given name, or null when the vector has none.
     */
    public VectorDrawableCompat.VFullPath findPathByName(String name) {
        return vectorDrawable.findPath(name);
    }
}
