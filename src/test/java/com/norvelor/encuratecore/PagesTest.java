/*
 * Drives the content pages on the bundled config, using native graphics so pixels can be checked.
 * Likes made on the points page appear as cells on a newly set-up likes page, and unliking while
 * that page is stopped brings its default message back on resume. The points page, gallery
 * carousel, tour list, map and info pages are each started with the extras their callers pass.
 * Their views, colours, clicks and started intents are then checked, with each navigating click
 * followed by nextStarted.
 */
package com.norvelor.encuratecore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvelor.encuratecore.instructions.InfoActivity;
import com.norvelor.encuratecore.likes.LikesActivity;
import com.norvelor.encuratecore.likes.LikesCell;
import com.norvelor.encuratecore.maps.MapActivity;
import com.norvelor.encuratecore.pointsofinterest.GalleryCarouselActivity;
import com.norvelor.encuratecore.pointsofinterest.PointOfInterestActivity;
import com.norvelor.encuratecore.tours.TourSelectionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import uk.co.senab.photoview.PhotoViewAttacher;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest extends AppTest
{
	/**
	 * Starts the points page the way the tour and likes pages do, with the ids in the string array
	 * extra.
	 */
	private PointOfInterestActivity points(String... ids)
	{
		return start(PointOfInterestActivity.class, new Intent().putExtra(PointOfInterestActivity.POINT_OF_INTEREST_IDS, ids));
	}

	private static String text(View parent, int id)
	{
		return ((TextView)parent.findViewById(id)).getText().toString();
	}

	@Test
	public void likesShowDefaultMessageThenOneCellPerLikedPoint()
	{
		launch();
		LikesActivity likes = start(LikesActivity.class);
		Spanned message = (Spanned)((TextView)likes.findViewById(R.id.likes_default_text)).getText();
		CustomTypefaceSpan[] icon = message.getSpans(0, message.length(), CustomTypefaceSpan.class);
		// The icon span starts at character 53 and covers the heart glyph; adding text before it
		// in the message shifts both numbers.
		assertEquals(53, message.getSpanStart(icon[0]));
		assertEquals("♥", message.subSequence(53, 54).toString());

		// Liking both rows stores the likes in AppManager, where the likes page reads them next.
		LinearLayout list = points("castle", "museum").findViewById(R.id.poi_list);
		list.getChildAt(0).findViewById(R.id.poi_like_btn).performClick();
		list.getChildAt(1).findViewById(R.id.poi_like_btn).performClick();
		// The controller is kept so the same page can later be stopped and restarted.
		ActivityController<LikesActivity> shown = Robolectric.buildActivity(LikesActivity.class).setup();
		likes = shown.get();
		ViewGroup cells = likes.findViewById(R.id.likes_cells_wrap);
		assertEquals(2, cells.getChildCount());
		assertEquals(View.GONE, likes.findViewById(R.id.likes_default_message_wrap).getVisibility());
		// Castle was liked first and museum second, and the cells follow that order.
		LikesCell museum = (LikesCell)cells.getChildAt(1);
		assertEquals("The Museum", ((TextView)museum.getChildAt(1)).getText().toString());
		assertEquals(Color.parseColor("#F8BBD0"), ((ColorDrawable)museum.getBackground()).getColor());
		museum.performClick();
		// A cell opens the points page for only its own point.
		assertArrayEquals(new String[]{"museum"}, nextStarted().getStringArrayExtra(PointOfInterestActivity.POINT_OF_INTEREST_IDS));

		// every like taken back while the page is away: the message comes back
		shown.pause().stop();
		list.getChildAt(0).findViewById(R.id.poi_like_btn).performClick();
		list.getChildAt(1).findViewById(R.id.poi_like_btn).performClick();
		// The same instance is restarted and resumed, so the cells must be rebuilt on resume
		// rather than in onCreate.
		shown.restart().resume();
		// The cells view was fetched before the restart, so this checks that the same container
		// was emptied.
		assertEquals(0, cells.getChildCount());
		assertEquals(View.VISIBLE, likes.findViewById(R.id.likes_default_message_wrap).getVisibility());
	}

	@Test
	public void pointPageLikesAndOpensGalleryAndSkipsUnknownIds()
	{
		launch();
		// The unknown id in the middle is skipped, which leaves two rows.
		LinearLayout list = points("castle", "nowhere", "garden").findViewById(R.id.poi_list);
		assertEquals(2, list.getChildCount());
		View castle = list.getChildAt(0);
		assertEquals("The Castle", text(castle, R.id.poi_name));
		assertEquals("The old castle on the hill, built in 1350.", text(castle, R.id.poi_description));
		// Castle has an image asset, so a drawable is set.
		assertNotNull(((ImageView)castle.findViewById(R.id.poi_img)).getDrawable());

		TextView like = castle.findViewById(R.id.poi_like_btn);
		assertEquals("Like", like.getText().toString());
		like.performClick();
		assertEquals("Unlike", like.getText().toString());
		// After one like, the liked list holds castle at index 0; unliking empties it.
		assertEquals("castle", AppManager.getInstance().getLikedPointsOfInterests().get(0).getId());
		like.performClick();
		assertEquals("Like", like.getText().toString());
		assertTrue(AppManager.getInstance().getLikedPointsOfInterests().isEmpty());

		// Garden's gallery has no image item, so its button stays hidden.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.poi_gallery_btn).getVisibility());
		castle.findViewById(R.id.poi_gallery_btn).performClick();
		Intent gallery = nextStarted();
		assertEquals(GalleryCarouselActivity.class.getName(), pageOf(gallery));
		// The gallery page receives the point id, not an index.
		assertEquals("castle", gallery.getStringExtra(GalleryCarouselActivity.POINT_OF_INTEREST_ID));
	}

	@Test
	public void galleryPagesImagesWithThumbnailsArrowsDotsAndZoom()
	{
		launch();
		GalleryCarouselActivity gallery = start(GalleryCarouselActivity.class, new Intent().putExtra(GalleryCarouselActivity.POINT_OF_INTEREST_ID, "castle"));
		ViewPager pager = gallery.findViewById(R.id.page_slider);
		LinearLayout thumbnails = gallery.findViewById(R.id.gallery_carousel_thumbnail_wrap);
		// Castle's gallery gives three pages and three thumbnails, and the first thumbnail starts
		// highlighted.
		assertEquals(3, gallery.getPagerAdapter().getCount());
		assertEquals(3, thumbnails.getChildCount());
		int highlight = Color.parseColor("#00E676");
		assertEquals(highlight, ((ColorDrawable)thumbnails.getChildAt(0).getBackground()).getColor());

		View first = ((FragmentPagerAdapter)gallery.getPagerAdapter()).getItem(0).requireView();
		assertEquals("The Gate", text(first, R.id.gallery_item_frag_title));
		// The first page has no left arrow (GONE) and three dots, one per image.
		assertEquals(View.GONE, first.findViewById(R.id.left_arrow_icon).getVisibility());
		assertEquals(3, ((ViewGroup)first.findViewById(R.id.gallery_item_frag_dots_wrap)).getChildCount());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View second = ((FragmentPagerAdapter)gallery.getPagerAdapter()).getItem(1).requireView();
		// The second page's right arrow stays INVISIBLE until that page becomes current, then
		// turns VISIBLE.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.right_arrow_icon).getVisibility());
		pager.setCurrentItem(1);
		assertEquals(View.VISIBLE, second.findViewById(R.id.right_arrow_icon).getVisibility());
		// Tapping the third thumbnail moves the pager to index 2 and the highlight from thumbnail
		// 0 to thumbnail 2.
		thumbnails.getChildAt(2).findViewById(R.id.gallery_carousel_cell_img).performClick();
		// Only the looper idling matters here; the started intent is not checked.
		nextStarted();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(highlight, ((ColorDrawable)thumbnails.getChildAt(2).getBackground()).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable)thumbnails.getChildAt(0).getBackground()).getColor());
		View last = ((FragmentPagerAdapter)gallery.getPagerAdapter()).getItem(2).requireView();
		assertEquals("The Hall", text(last, R.id.gallery_item_frag_title));
		// On the last page the right arrow is GONE and the left arrow VISIBLE.
		assertEquals(View.GONE, last.findViewById(R.id.right_arrow_icon).getVisibility());
		assertEquals(View.VISIBLE, last.findViewById(R.id.left_arrow_icon).getVisibility());

		StyledPhotoView photo = last.findViewById(R.id.gallery_item_frag_img);
		// A scale above 1 hides the title and description, and returning to 1 shows them again.
		photo.setScale(2f);
		assertEquals(View.GONE, last.findViewById(R.id.gallery_item_frag_title).getVisibility());
		assertEquals(View.GONE, last.findViewById(R.id.gallery_item_frag_description).getVisibility());
		photo.setScale(1f);
		assertEquals(View.VISIBLE, last.findViewById(R.id.gallery_item_frag_description).getVisibility());
		// a pinch in and the same pinch out ends a rounding error below 1
		PhotoViewAttacher pinch = (PhotoViewAttacher)photo.getAttacher();
		pinch.onScale(1.7f, 50f, 60f);
		assertEquals(View.GONE, last.findViewById(R.id.gallery_item_frag_title).getVisibility());
		// Scaling by 1.7 and then by 1/1.7 lands a float hair under 1, and the title must still
		// come back.
		pinch.onScale(1f / 1.7f, 50f, 60f);
		assertEquals(View.VISIBLE, last.findViewById(R.id.gallery_item_frag_title).getVisibility());
	}

	@Test
	public void galleryOfUnknownPointStaysEmpty()
	{
		launch();
		GalleryCarouselActivity gallery = start(GalleryCarouselActivity.class, new Intent().putExtra(GalleryCarouselActivity.POINT_OF_INTEREST_ID, "nowhere"));
		// An unknown point id yields no thumbnails instead of a failure.
		assertEquals(0, ((LinearLayout)gallery.findViewById(R.id.gallery_carousel_thumbnail_wrap)).getChildCount());
	}

	@Test
	public void toursListTheirPointsMapAndInfoShowTheirImages()
	{
		launch();
		LinearLayout tours = start(TourSelectionActivity.class).findViewById(R.id.tours_list);
		// There are two tours, and the first passes its ids in order as castle, then garden.
		assertEquals(2, tours.getChildCount());
		assertEquals("Museum Tour", ((TextView)tours.getChildAt(1)).getText().toString());
		tours.getChildAt(0).performClick();
		assertArrayEquals(new String[]{"castle", "garden"}, nextStarted().getStringArrayExtra(PointOfInterestActivity.POINT_OF_INTEREST_IDS));

		ImageView map = start(MapActivity.class).findViewById(R.id.map_img);
		// Sampling a pixel shows that the configured map image was decoded and set.
		assertEquals(Color.parseColor("#4682B4"), ((BitmapDrawable)map.getDrawable()).getBitmap().getPixel(0, 0));

		InfoActivity info = start(InfoActivity.class);
		TextView text = info.findViewById(R.id.info_text);
		// The info text's HTML link survives as a URLSpan, and the info image pixel at (80, 60) is
		// sampled the same way as the map's.
		assertEquals("https://example.org/tickets", ((Spanned)text.getText()).getSpans(0, text.length(), URLSpan.class)[0].getURL());
		assertEquals(Color.parseColor("#DAA520"), ((BitmapDrawable)((ImageView)info.findViewById(R.id.info_img)).getDrawable()).getBitmap().getPixel(80, 60));
	}
}
