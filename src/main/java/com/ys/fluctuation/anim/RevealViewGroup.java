package com.ys.fluctuation.anim;

/**
 * A layout whose children can be revealed by a growing circle; it clips each child through its
 * ViewRevealManager while drawing.
 */
public interface RevealViewGroup {
    ViewRevealManager getViewRevealManager();

    void setViewRevealManager(ViewRevealManager manager);
}
