package com.ys.floatingitem;

/**
 * Told where the floating item has come to rest, in window pixels.
 */
public interface OnLocationChangeListener {
    void onLocationChanged(int x, int y);
}
