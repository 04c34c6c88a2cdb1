package com.norvelor.encuratecore;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// Text that takes the foreground colour of its style
public class TitleTextView extends AppCompatTextView
{
	public TitleTextView(Context context) { super(context); }
	public TitleTextView(Context context, AttributeSet attrs) { super(context, attrs); }
}
