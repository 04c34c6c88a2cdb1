/*
 * Tests the toolbar shared by the pages and the help page's content. On the help and likes pages,
 * each of the five navbar buttons opens its page, except the current page's button, which starts
 * nothing and shows the highlight colour. The help page renders linked HTML and an image scaled to
 * screen width less margins, with a transparent corner. It hides its second lower text when the
 * config lists no locators.
 */
package com.norvelor.encuratecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvelor.encuratecore.home.HomeActivity;
import com.norvelor.encuratecore.instructions.HelpActivity;
import com.norvelor.encuratecore.likes.LikesActivity;
import com.norvelor.encuratecore.maps.MapActivity;
import com.norvelor.encuratecore.tours.TourSelectionActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode lets the tests read bitmap pixels back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavbarHelpTest extends AppTest
{
	private static final int[] BUTTONS = {R.id.navbar_home_btn, R.id.navbar_map_btn, R.id.navbar_tours_btn, R.id.navbar_likes_btn, R.id.navbar_help_btn};
	/**
	 * PAGES runs parallel to BUTTONS: index i of one matches index i of the other.
	 */
	private static final Class<?>[] PAGES = {HomeActivity.class, MapActivity.class, TourSelectionActivity.class, LikesActivity.class, HelpActivity.class};

	@Test
	public void navbarButtonsOpenEveryOtherPageInTheToolbarStyle()
	{
		launch();
		for(Class<? extends Activity> current : java.util.List.of(HelpActivity.class, LikesActivity.class))
		{
			Activity page = start(current);
			for(int i = 0; i < BUTTONS.length; i++)
			{
				TextView button = page.findViewById(BUTTONS[i]);
				button.performClick();
				// The button for the page already shown starts nothing; pages are compared by
				// class.
				if(PAGES[i] == current)
				{
					assertNull(nextStarted());
					// The current page's button shows the highlight colour, and every other button
					// keeps the plain toolbar text colour.
					assertEquals(Color.parseColor("#FFC107"), button.getCurrentTextColor());
				}
				else
				{
					assertEquals(PAGES[i].getName(), pageOf(nextStarted()));
					assertEquals(Color.parseColor("#ECEFF1"), button.getCurrentTextColor());
				}
			}
		}
	}

	@Test
	public void helpShowsLinkedTextMaskedImageAndBothLowerTexts()
	{
		launch();
		HelpActivity help = start(HelpActivity.class);
		TextView above = help.findViewById(R.id.help_text_above);
		URLSpan[] links = ((Spanned)above.getText()).getSpans(0, above.length(), URLSpan.class);
		assertEquals("https://example.org/visit", links[0].getURL());
		assertTrue(above.getText().toString().startsWith("Welcome to the guide."));

		Bitmap image = ((BitmapDrawable)((ImageView)help.findViewById(R.id.help_img)).getDrawable()).getBitmap();
		int margin = (int)help.getResources().getDimension(R.dimen.horz_margin);
		// The width equals the screen width minus both horizontal margins, the same sizing the
		// points page uses.
		assertEquals(help.getResources().getDisplayMetrics().widthPixels - 2 * margin, image.getWidth());
		// The corner pixel must be transparent while the centre holds the image colour.
		assertEquals(0, Color.alpha(image.getPixel(0, 0)));
		assertEquals(Color.parseColor("#2E8B57"), image.getPixel(image.getWidth() / 2, image.getHeight() / 2));

		assertTrue(((TextView)help.findViewById(R.id.help_text_below)).getText().toString().startsWith("Tap a tile"));
		assertEquals(View.VISIBLE, help.findViewById(R.id.help_text_below_2).getVisibility());
	}

	@Test
	public void helpHidesSecondTextWithoutNotifications() throws Exception
	{
		// With no locators, the second text becomes INVISIBLE rather than GONE, so it still takes
		// up its space in the layout.
		loadConfig("{\"locators\": []}");
		HelpActivity help = start(HelpActivity.class);
		assertEquals(View.INVISIBLE, help.findViewById(R.id.help_text_below_2).getVisibility());
	}
}
