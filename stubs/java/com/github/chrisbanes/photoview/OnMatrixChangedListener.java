// Stand-in: the PhotoView 2.x listener the app implements; PhotoView (this folder) hands it on to
// the served PhotoView 1.2.4.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener
{
	void onMatrixChanged(RectF rect);
}
