/*
 * Plain float width and height; toRect makes a Rect at the origin and truncates each dimension
 * toward zero, e.g. 12.9 becomes 12.
 */
package com.sellevo.dr.util;

import android.graphics.Rect;

public final class Size {
    public float width = 0;
    public float height = 0;

    public Size() {
    }

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 尺寸转为rect
     *
     * @return
     */
    public final Rect toRect() {
        return new Rect(0, 0, (int) width, (int) height);
    }
}
