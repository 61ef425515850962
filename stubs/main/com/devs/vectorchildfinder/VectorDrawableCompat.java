/*
 * Stand-in for com.devs.vectorchildfinder (not served by any registry here): the path type that
 * VectorChildFinder hands out.
 */
package com.devs.vectorchildfinder;

public class VectorDrawableCompat {

    public static class VFullPath {

        public void setFillColor(int color) {
        }
    }
}
