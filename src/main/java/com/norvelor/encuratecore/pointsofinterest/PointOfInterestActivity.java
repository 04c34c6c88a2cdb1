/*
 * Builds one inflated row per requested point inside poi_list, after the navbar base activity has
 * set up the shared app state. Each row's like button reads and writes the liked flag through
 * AppManager, so after each tap the label matches what is stored. The gallery button goes to
 * GalleryCarouselActivity with the point id. Page and footer styles are assigned before any row is
 * built, and applyStyles runs once at the end.
 */
package com.norvelor.encuratecore.pointsofinterest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;

import com.norvelor.encuratecore.AppManager;
import com.norvelor.encuratecore.BodyTextView;
import com.norvelor.encuratecore.NavbarActivity;
import com.norvelor.encuratecore.R;
import com.norvelor.encuratecore.StyledButton;
import com.norvelor.encuratecore.StyledImageView;
import com.norvelor.encuratecore.TitleTextView;
import com.norvelor.encuratecore.models.GalleryItemModel;
import com.norvelor.encuratecore.models.PointOfInterestModel;
import com.norvelor.encuratecore.models.StyleModel;

/**
 * Shows the points whose ids come in POINT_OF_INTEREST_IDS (unknown ids are skipped), each with a
 * like button and, when it has gallery images, a button that opens its gallery.
 */
public class PointOfInterestActivity extends NavbarActivity
{
	public static final String POINT_OF_INTEREST_IDS = "POINT_OF_INTEREST_IDS";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When this returns true, the page has handed control back to the launcher (the launch
		// test shows it finishing), so no views or models are built.
		if(restartUnloadedApp())
			return;

		setContentView(R.layout.poi_act);
		pageStyle = new StyleModel(app.getStyle(), false, app.getDetailStyle());
		footerStyle = new StyleModel(app.getStyle(), false, app.getFooterStyle(), app.getPointOfInterestFooterStyle());

		// Images fill the screen width less a horizontal margin on each side. For example, a 1080
		// px screen with a 16 px margin gives 1080 - 32 = 1048 px.
		int imgWidth = getResources().getDisplayMetrics().widthPixels - 2 * (int)getResources().getDimension(R.dimen.horz_margin);
		LinearLayout list = findViewById(R.id.poi_list);
		String[] ids = getIntent().getStringArrayExtra(POINT_OF_INTEREST_IDS);
		// A missing extra is treated as an empty array, so the page shows no rows rather than
		// failing.
		for(String id : ids == null ? new String[0] : ids)
		{
			PointOfInterestModel poi = app.getPointOfInterest(id);
			// Ids with no matching point are skipped. The pages test passes castle, nowhere and
			// garden and gets two rows.
			if(poi == null)
				continue;

			View item = getLayoutInflater().inflate(R.layout.poi_item, list, false);
			((TitleTextView)item.findViewById(R.id.poi_name)).setText(poi.getFullName());
			BodyTextView description = item.findViewById(R.id.poi_description);
			description.setText(fromHtml(poi.getDescription()));
			description.setMovementMethod(LinkMovementMethod.getInstance());

			StyledImageView image = item.findViewById(R.id.poi_img);
			image.setStyle(pageStyle);
			// Only points with an image asset are scaled. A null bitmap leaves the image view as
			// it was inflated.
			Bitmap bitmap = poi.getImageAsset() == null ? null : AppManager.getInstance().getScaledImage(poi.getImageAsset(), imgWidth);
			if(bitmap != null)
				image.setImageBitmap(bitmap);

			StyledButton like = item.findViewById(R.id.poi_like_btn);
			like.setText(AppManager.getInstance().isLiked(poi) ? R.string.poi_unlike : R.string.poi_like);
			like.setOnClickListener(view ->
			{
				// The flag is re-read from AppManager at tap time rather than kept locally, so the
				// toggle starts from whatever is stored when the button is tapped.
				boolean liked = !AppManager.getInstance().isLiked(poi);
				AppManager.getInstance().setLiked(poi, liked);
				like.setText(liked ? R.string.poi_unlike : R.string.poi_like);
			});

			StyledButton gallery = item.findViewById(R.id.poi_gallery_btn);
			// The button starts hidden and is shown if any gallery item is an image. A gallery
			// with no image items keeps it hidden, though the click listener is still set.
			gallery.setVisibility(View.GONE);
			for(GalleryItemModel galleryItem : poi.getGallery())
				if(galleryItem.getImageAsset().isImage())
					gallery.setVisibility(View.VISIBLE);
			gallery.setOnClickListener(view ->
			{
				Intent intent = new Intent(getApplicationContext(), GalleryCarouselActivity.class);
				// The target class name goes under the key new, the same way the tours page opens
				// this page.
				intent.putExtra("new", GalleryCarouselActivity.class.toString());
				intent.putExtra(GalleryCarouselActivity.POINT_OF_INTEREST_ID, poi.getId());
				startActivity(intent);
			});
			list.addView(item);
		}
		// Called only after the list is filled, so it runs with every row in place.
		applyStyles();
	}
}
