package com.norvelor.encuratecore;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

// Button whose text takes the foreground colour of its style
public class StyledButton extends AppCompatButton
{
	public StyledButton(Context context) { super(context); }
	public StyledButton(Context context, AttributeSet attrs) { super(context, attrs); }
}
