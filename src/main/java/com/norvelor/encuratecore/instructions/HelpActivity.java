/*
 * Shows the help page once the app data is loaded; otherwise it sends the user back to the main
 * activity. onCreate fills the text views from the app's help page and from string resources,
 * parsed as HTML with tappable links. onResume loads the scaled help image and applies styles.
 * onStop drops the bitmaps while the page is hidden, and the next onResume reloads them.
 */
package com.norvelor.encuratecore.instructions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.norvelor.encuratecore.AppManager;
import com.norvelor.encuratecore.BodyTextView;
import com.norvelor.encuratecore.NorvelorMainActivity;
import com.norvelor.encuratecore.IconView;
import com.norvelor.encuratecore.NavbarActivity;
import com.norvelor.encuratecore.R;
import com.norvelor.encuratecore.StyledImageView;
import com.norvelor.encuratecore.models.StyleModel;

public class HelpActivity extends NavbarActivity
{
    BodyTextView helpTextAbove;
    StyledImageView helpImage;
    BodyTextView helpTextBelow;
    BodyTextView helpTextBelow2;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without loaded app data the help page and styles below cannot be read, so the activity
        // restarts the app at the main activity and returns before inflating its layout.
        if (!AppManager.getInstance().appIsLoaded())
        {
            // reset app

            Intent intent = new Intent(getApplicationContext(), NorvelorMainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        this.setContentView(R.layout.help_act);

        // pageStyle and footerStyle are inherited fields; setting them in onCreate means they are
        // ready before onResume calls applyStyles.
        pageStyle = new StyleModel(app.getStyle(), false, app.getInstructionsStyle());
        footerStyle = new StyleModel(app.getStyle(), false, app.getFooterStyle());

        IconView iconView = findViewById(R.id.navbar_help_btn);
        if (headerStyle.getHighlightColor() != null)
        {
            iconView.setTextColor(headerStyle.getHighlightColor());
        }

        helpTextAbove = findViewById(R.id.help_text_above);
        helpImage = findViewById(R.id.help_img);
        helpTextBelow = findViewById(R.id.help_text_below);
        helpTextBelow2 = findViewById(R.id.help_text_below_2);

        // With no help page every text view keeps its layout default; setMainImage repeats this
        // null check, so onResume needs no guard of its own.
        if (app.getHelpPage() == null)
            return;

        if (app.getHelpPage().getTextAbove() != null)
        {
            helpTextAbove.setText(fromHtml(app.getHelpPage().getTextAbove()));
            helpTextAbove.setMovementMethod(LinkMovementMethod.getInstance());
        }

        CharSequence helpText = getResources().getText(R.string.help_below_txt);
        helpTextBelow.setText(fromHtml(helpText.toString()));
        helpTextBelow.setMovementMethod(LinkMovementMethod.getInstance());


        if (AppManager.getInstance().hasNotifications())
        {
            CharSequence helpTxt = getResources().getText(R.string.help_below_2_txt);
            helpTextBelow2.setText(fromHtml(helpTxt.toString()));
            helpTextBelow2.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // INVISIBLE hides the second text but keeps its space in the layout, unlike GONE.
            helpTextBelow2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setMainImage();

        applyStyles();
    }

    @Override
    public void onStop() {
        ImageView bg = findViewById(R.id.bg_img);
        if (bg != null)
        {
            bg.setImageBitmap(null);
        }
        // The bitmap released here is set again in onResume, which calls setMainImage.
        helpImage.setImageBitmap(null);
        super.onStop();
    }

    private void setMainImage() {
        if (app.getHelpPage() == null || app.getHelpPage().getImageAsset() == null)
            return;

        helpImage.setStyle(pageStyle);

        // Need to scale image to screen size
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int horzPadding = (int)getResources().getDimension(R.dimen.horz_margin);
        // The image width is the screen width less a margin on each side, e.g. 1080 px with a 32
        // px margin gives 1080 - 64 = 1016 px.
        int adjWidth = screenWidth - (horzPadding * 2);

        Bitmap image = AppManager.getInstance().getScaledImage(app.getHelpPage().getImageAsset(), adjWidth);
        // If no bitmap comes back, the view keeps whatever it showed before.
        if (image != null) {
            helpImage.setImageBitmap(image);
        }
    }
}
