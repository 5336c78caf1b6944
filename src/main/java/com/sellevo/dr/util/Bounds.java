/*
 * Mutable float rectangle, position plus size, with conversions to an Android Rect and a Size;
 * copyOf and sizeOf return new instances.
 */
package com.sellevo.dr.util;

import android.graphics.Rect;
import android.view.ViewGroup;

import com.sellevo.dr.download.ProgressNotifier;

public final class Bounds {
    public float left = 0;
    public float top = 0;
    public float width = 0;
    public float height = 0;

    public Bounds() {
    }

    public Bounds(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public Bounds(float left, float top, ViewGroup.LayoutParams layoutParams) {
        this.left = left;
        this.top = top;
        if (layoutParams != null) {
            // Copied as is, so MATCH_PARENT or WRAP_CONTENT give negative sizes (-1, -2); with
            // null params the size stays 0.
            this.width = layoutParams.width;
            this.height = layoutParams.height;
        } else {
            ProgressNotifier.logDebug("drsdk", " layoutParams2Rect 的 layout没取出来 ");
        }
    }

    public static Bounds copyOf(Bounds bounds) {
        return new Bounds(bounds.left, bounds.top, bounds.width, bounds.height);
    }

    public static Bounds sizeOf(Bounds bounds) {
        return new Bounds(0, 0, bounds.width, bounds.height);
    }

    /**
     * 尺寸转为rect
     *
     * @return
     */
    public final Rect toRect() {
        // Right and bottom are summed in float and then truncated, e.g. left 10.5 and width 20.7
        // give left 10 and right 31.
        return new Rect((int) left, (int) top, (int) (left + width), (int) (top + height));
    }

    public final Size toSize() {
        return new Size(width, height);
    }
}
