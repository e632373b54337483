/*
 * Exposes the rectangle and adapter position of the current pinned header.
 */
package com.zalnenia.winner.views.recyclerview;

import android.graphics.Rect;

public interface IPinnedHeaderDecoration {

    Rect getPinnedHeaderRect();

    int getPinnedHeaderPosition();
}
