/*
 * Stand-in for the xUtils 2 BitmapSize: a width and height in pixels.
 */
package com.lidroid.xutils.bitmap.core;

public class BitmapSize {
    private int width;
    private int height;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
