package com.norvelor.encuratecore;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvelor.encuratecore.models.AppModel;
import com.norvelor.encuratecore.models.StyleModel;

// Base activity of every styled page: the page, header and footer styles and how views take them
public class StyledActivity extends AppCompatActivity
{
	protected AppModel app = AppManager.getApp();
	protected StyleModel pageStyle = null;
	protected StyleModel headerStyle = null;
	protected StyleModel footerStyle = null;

	// A page opened while the app is not loaded starts the launcher and closes; true when it did
	protected boolean restartUnloadedApp()
	{
		if(AppManager.getInstance().appIsLoaded())
			return false;
		startActivity(new Intent(getApplicationContext(), NorvelorMainActivity.class));
		finish();
		return true;
	}

	// The page style goes to the page's layout, then the footer style to its footer, if any
	protected void applyStyles()
	{
		ViewGroup content = findViewById(android.R.id.content);
		if(content != null && content.getChildCount() > 0 && pageStyle != null)
			applyStyleToView(this, content.getChildAt(0), pageStyle);
		View footer = findViewById(R.id.page_footer);
		if(footer != null && footerStyle != null)
			applyStyleToView(this, footer, footerStyle);
	}

	/**
	 * The view takes the background colour; inside it, linear layouts and scroll views pass the
	 * style on to their children (other groups, such as pagers and grids of cells, keep their own
	 * styles), texts, buttons and icons take the foreground colour and styled images the style
	 * (their shape). A null colour leaves the view as it is.
	 */
	public static void applyStyleToView(Context context, View view, StyleModel style)
	{
		if(style.getBackgroundColor() != null)
			view.setBackgroundColor(style.getBackgroundColor());
		applyStyleToContent(view, style);
	}

	private static void applyStyleToContent(View view, StyleModel style)
	{
		if(view instanceof LinearLayout || view instanceof ScrollView)
		{
			ViewGroup group = (ViewGroup)view;
			for(int i = 0; i < group.getChildCount(); i++)
				applyStyleToContent(group.getChildAt(i), style);
		}
		else if(view instanceof TitleTextView || view instanceof BodyTextView || view instanceof StyledButton || view instanceof IconView)
		{
			if(style.getForegroundColor() != null)
				((TextView)view).setTextColor(style.getForegroundColor());
		}
		else if(view instanceof StyledImageView)
			((StyledImageView)view).setStyle(style);
		else if(view instanceof StyledPhotoView)
			((StyledPhotoView)view).setStyle(style);
	}

	public static Spanned fromHtml(String html)
	{
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	}
}
