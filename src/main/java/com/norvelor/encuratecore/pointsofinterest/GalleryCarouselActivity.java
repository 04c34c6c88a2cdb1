/*
 * Shows a point of interest's gallery as a swipeable pager of image pages, with a row of
 * thumbnails beneath it. onCreate first sends the user to NorvelorMainActivity if the app data
 * isn't loaded. Otherwise it looks up the point of interest from the intent extra and keeps only
 * gallery items whose asset is an image. It then creates one GalleryItemFragment per kept item,
 * passing just its position and the point of interest id. Swipes and thumbnail taps both move the
 * pager and recolor the thumbnails, and each fragment reads the page count back through
 * getPagerAdapter.
 */
package com.norvelor.encuratecore.pointsofinterest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvelor.encuratecore.AppManager;
import com.norvelor.encuratecore.NorvelorMainActivity;
import com.norvelor.encuratecore.NavbarActivity;
import com.norvelor.encuratecore.R;
import com.norvelor.encuratecore.models.GalleryItemModel;
import com.norvelor.encuratecore.models.PointOfInterestModel;
import com.norvelor.encuratecore.models.StyleModel;

import java.util.ArrayList;
import java.util.List;

public class GalleryCarouselActivity extends NavbarActivity {
    /**
     * Intent extra key for the id of the point of interest to show. An unknown id ends onCreate
     * before the pager, thumbnails or styles are set up.
     */
    public static final String POINT_OF_INTEREST_ID = "POINT_OF_INTEREST_ID";

    private ViewPager pager;
    private PagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without loaded app data no point of interest can be resolved, so the activity hands off
        // to the main activity and closes itself.
        if(!AppManager.getInstance().appIsLoaded()){
            Intent i = new Intent(getApplicationContext(), NorvelorMainActivity.class);
            startActivity(i);
            finish();
        }
        else {
            setContentView(R.layout.gallery_carousel_pager_act);

            String poiId = getIntent().getStringExtra(POINT_OF_INTEREST_ID);
            PointOfInterestModel poi = app.getPointOfInterest(poiId);

            // Returning here leaves the inflated layout without a pager adapter, thumbnails or
            // applied styles.
            if(poi == null){
                return;
            }

            // The app's gallery style and this point of interest's gallery style are merged with
            // the app base style. The merged page style also supplies the thumbnail highlight
            // color.
            StyleModel[] pageStyles = new StyleModel[]{app.getGalleryStyle(), poi.getGalleryStyle()};
            pageStyle = new StyleModel(app.getStyle(), false, pageStyles);
            StyleModel[] footerStyles = new StyleModel[]{app.getFooterStyle(), app.getGalleryFooterStyle()};
            footerStyle = new StyleModel(app.getStyle(), false, footerStyles);

            GalleryItemModel[] galleryImageItems = getImageGalleryItems(poi.getGallery());
            // Fragments are built from the already filtered array, so fragment index, pager
            // position and thumbnail index all refer to the same image item.
            List<GalleryItemFragment> fragments = createFrags(galleryImageItems, poiId);

            pager = findViewById(R.id.page_slider);
            pagerAdapter = new PageSliderAdapter(getSupportFragmentManager(), fragments);
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(0);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageScrollStateChanged(int state) {}

                @Override
                public void onPageSelected(int position) {
                    // Keeps the thumbnail highlight in step when the user swipes rather than taps
                    // a thumbnail.
                    updateSelectedThumbnail(position);
                    // After a re-creation the pager shows the restored fragments, not these
                    if(fragments.get(position).getView() != null){
                        // Replays the arrow fade on the page that just became selected. ViewPager
                        // creates neighbouring pages ahead of time, so their creation-time fade
                        // has usually already run.
                        fragments.get(position).onResumeFragment();
                    }
                }
            });

            // An empty gallery gets no thumbnails and no initial highlight.
            if(galleryImageItems.length > 0){
                setupThumbnails(galleryImageItems, galleryImageItems[0]);
                updateSelectedThumbnail(0);
            }

            applyStyles();
        }
    }

    public PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Returns only items whose asset is an image, in their original order; a null gallery gives an
     * empty array. GalleryItemFragment repeats this exact filter to turn its index back into an
     * item, so both must change together.
     */
    private GalleryItemModel[] getImageGalleryItems(GalleryItemModel[] galleryItems){
        if(galleryItems == null){
            return new GalleryItemModel[0];
        }

        List<GalleryItemModel> galleryImageItems = new ArrayList<>();

        for(GalleryItemModel g : galleryItems){
            if(g.getImageAsset().isImage()){
                galleryImageItems.add(g);
            }
        }

        GalleryItemModel[] result = new GalleryItemModel[galleryImageItems.size()];
        galleryImageItems.toArray(result);

        return result;
    }

    private List<GalleryItemFragment> createFrags(GalleryItemModel[] gallery, String poiId) {
        List<GalleryItemFragment> frags = new ArrayList<>();

        for(GalleryItemModel item : gallery){
            if(item.getImageAsset().isImage()){
                // frags.size() before the add is the next position, so the third kept image gets
                // index 2.
                frags.add(GalleryItemFragment.newInstance(frags.size(), poiId));
            }
        }

        return frags;
    }

    private void setupThumbnails(GalleryItemModel[] galleryItems, GalleryItemModel selectedItem){
        if(galleryItems == null){
            return;
        }

        LinearLayout imageWrap = findViewById(R.id.gallery_carousel_thumbnail_wrap);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Determine phone width to set gallery image thumbnails nicely to 4 per screen
        int screenWidth = displaymetrics.widthPixels;
        // Integer division, so a 1080-pixel-wide screen gives 270-pixel cells.
        int imgWidth = screenWidth / 4;

        for(int i = 0; i < galleryItems.length; i++){
            GalleryItemModel item = galleryItems[i];

            // Setup cell thumbnail
            LinearLayout newCell = (LinearLayout) this.getLayoutInflater().inflate( R.layout.gallery_carousel_cell, null);
            // The cell was inflated without a parent, so its root layout params are not applied
            // and must be set here.
            newCell.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, LinearLayout.LayoutParams.MATCH_PARENT));

            ImageView cellImg = newCell.findViewById(R.id.gallery_carousel_cell_img);

            // A missing bitmap leaves the cell's default image in place, but the cell still
            // navigates when tapped.
            Bitmap image = AppManager.getInstance().getImage(item.getImageAsset());
            if(image != null){
                cellImg.setImageBitmap(image);
            }

            final int newIndex = i;
            // Jumps without smooth scrolling and sets the highlight directly, using a final copy
            // of the loop index.
            cellImg.setOnClickListener(v -> {
                pager.setCurrentItem(newIndex, false);
                updateSelectedThumbnail(newIndex);
            });

            imageWrap.addView(newCell);
        }
    }

    /**
     * Recolors every thumbnail cell. The cell at idx gets the page style's highlight color if it
     * has one, and all others turn transparent. An idx outside the cells leaves all of them
     * transparent.
     */
    private void updateSelectedThumbnail(int idx){
        LinearLayout imageWrap = findViewById(R.id.gallery_carousel_thumbnail_wrap);

        int cellCount = imageWrap.getChildCount();
        for(int i = 0; i < cellCount; i++){
            LinearLayout cell = (LinearLayout) imageWrap.getChildAt(i);
            LinearLayout cellWrap = cell.findViewById(R.id.gallery_carousel_cell_wrap);

            if((i == idx) && pageStyle != null && pageStyle.getHighlightColor() != null){
                cellWrap.setBackgroundColor(pageStyle.getHighlightColor());
            }
            else{
                cellWrap.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem only
     * for positions it hasn't created yet.
     */
    private static class PageSliderAdapter extends FragmentPagerAdapter {
        private List<GalleryItemFragment> fragments = new ArrayList<>();

        public PageSliderAdapter(FragmentManager fm, List<GalleryItemFragment> frags) {
            super(fm);
            fragments = frags;
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
