/*
 * Stand-in for com.devs.vectorchildfinder (not served by any registry here): only the members that
 * PlaygroundFragment calls.
 */
package com.devs.vectorchildfinder;

import android.content.Context;
import android.widget.ImageView;

public class VectorChildFinder {

    public VectorChildFinder(Context context, int vectorResId, ImageView imageView) {
        imageView.setImageResource(vectorResId);
    }

    public VectorDrawableCompat.VFullPath findPathByName(String name) {
        return null;
    }
}
