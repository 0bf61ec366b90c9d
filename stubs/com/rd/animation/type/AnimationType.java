/*
 * Stand-in for PageIndicatorView's animation types (see com.rd.PageIndicatorView).
 */
package com.rd.animation.type;

public enum AnimationType {
    THIN_WORM
}
