/*
 * Shows the config's info page under the instructions and footer styles. Its HTML text gets
 * clickable links, and its image is scaled to the content width.
 */
package com.norvelor.encuratecore.instructions;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;

import com.norvelor.encuratecore.AppManager;
import com.norvelor.encuratecore.BodyTextView;
import com.norvelor.encuratecore.NavbarActivity;
import com.norvelor.encuratecore.R;
import com.norvelor.encuratecore.StyledImageView;
import com.norvelor.encuratecore.models.PageModel;
import com.norvelor.encuratecore.models.StyleModel;

// Info page: its HTML text (links work) and its image, sized to the screen width less the margins
public class InfoActivity extends NavbarActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(restartUnloadedApp())
			return;

		setContentView(R.layout.info_act);
		pageStyle = new StyleModel(app.getStyle(), false, app.getInstructionsStyle());
		footerStyle = new StyleModel(app.getStyle(), false, app.getFooterStyle());

		PageModel info = app.getInfoPage();
		// A missing page or text leaves the layout's text as it is.
		if(info != null && info.getTextAbove() != null)
		{
			BodyTextView text = findViewById(R.id.info_text);
			text.setText(fromHtml(info.getTextAbove()));
			text.setMovementMethod(LinkMovementMethod.getInstance());
		}
		if(info != null && info.getImageAsset() != null)
		{
			StyledImageView image = findViewById(R.id.info_img);
			// Set before the bitmap, because StyledImageView masks each bitmap with the style it
			// holds at that moment.
			image.setStyle(pageStyle);
			// The screen width less both horizontal margins, for example 1080 - 2*48 = 984 pixels.
			int width = getResources().getDisplayMetrics().widthPixels - 2 * (int)getResources().getDimension(R.dimen.horz_margin);
			Bitmap bitmap = AppManager.getInstance().getScaledImage(info.getImageAsset(), width);
			if(bitmap != null)
				image.setImageBitmap(bitmap);
		}
		applyStyles();
	}
}
