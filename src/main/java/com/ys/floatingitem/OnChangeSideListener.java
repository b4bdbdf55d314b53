package com.ys.floatingitem;

import android.view.View;

/**
 * Told which screen edge the floating item has settled on.
 */
public interface OnChangeSideListener {
    void onChangeSide(View view, boolean isRightSide);
}
