package com.norvelor.encuratecore;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

// Text that takes the foreground colour of its style
public class BodyTextView extends AppCompatTextView
{
	public BodyTextView(Context context) { super(context); }
	public BodyTextView(Context context, AttributeSet attrs) { super(context, attrs); }
}
