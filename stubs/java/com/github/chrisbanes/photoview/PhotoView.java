// Stand-in: PhotoView 2.x (package com.github.chrisbanes.photoview) is not served. This thin adapter
// gives the names the app calls and hands on to the served PhotoView 1.2.4 (uk.co.senab.photoview),
// which does the zooming.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.IPhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoView extends uk.co.senab.photoview.PhotoView
{
	public PhotoView(Context context) { super(context); }
	public PhotoView(Context context, AttributeSet attrs) { super(context, attrs); }
	public PhotoView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	public IPhotoView getAttacher() { return getIPhotoViewImplementation(); }

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener)
	{
		super.setOnMatrixChangeListener((PhotoViewAttacher.OnMatrixChangedListener)listener::onMatrixChanged);
	}
}
