/*
 * Shows one image from a point of interest's gallery, with its title and HTML description, as a
 * page inside GalleryCarouselActivity's pager. newInstance stores only the page index and point of
 * interest id, and onCreateView resolves the item from them. onCreateView also sizes the image
 * frame to a 4:3 box and builds the edge arrows and position dots from the activity's page count.
 * The photo view zooms through three fixed steps, and MapResizeListener switches between the
 * framed layout with text and a full-height image without text as the zoom leaves or returns to
 * scale 1. onResumeFragment, which the activity calls when the page is selected, replays the arrow
 * fade.
 */
package com.norvelor.encuratecore.pointsofinterest;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norvelor.encuratecore.AppManager;
import com.norvelor.encuratecore.BodyTextView;
import com.norvelor.encuratecore.FragmentLifecycle;
import com.norvelor.encuratecore.IconView;
import com.norvelor.encuratecore.R;
import com.norvelor.encuratecore.StyledActivity;
import com.norvelor.encuratecore.StyledPhotoView;
import com.norvelor.encuratecore.TitleTextView;
import com.norvelor.encuratecore.models.AppModel;
import com.norvelor.encuratecore.models.GalleryItemModel;
import com.norvelor.encuratecore.models.PointOfInterestModel;
import com.norvelor.encuratecore.models.StyleModel;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;

import java.util.ArrayList;
import java.util.List;

public class GalleryItemFragment extends Fragment implements FragmentLifecycle{

    /**
     * Argument keys. The index is the position among the point of interest's image-only gallery
     * items, not among all its items.
     */
    public static final String ARG_INDEX = "FRAGMENT_INDEX";
    public static final String ARG_ID = "RESOURCE_ID";

    /**
     * Read once when the fragment object is constructed, so it holds whatever AppManager returns
     * at that moment.
     */
    private final AppModel app = AppManager.getApp();
    private StyleModel pageStyle = null;
    private StyleModel footerStyle = null;

    private StyledPhotoView mainImg;
    private TitleTextView mainTitle;
    private BodyTextView mainBody;

    private LinearLayout galleryItemImgWrap;

    private ViewGroup rootView;

    private PointOfInterestModel poi;
    private GalleryItemModel galleryItemModel;
    private String resourceId;
    /**
     * Stays zero when no arguments were set, which also hides the left arrow.
     */
    private int currentIndex;

    /**
     * These are the zoom steps for the photo view. MapResizeListener treats a scale within
     * rounding of 1 as not zoomed.
     */
    static float SCALE_MIN = 1.0F;
    static float SCALE_MED = 2.0F;
    static float SCALE_MAX = 3.0F;

    /**
     * Only an int and a string go into the arguments, so a page the fragment manager recreates
     * resolves its item again in onCreateView.
     */
    public static GalleryItemFragment newInstance(int index, String id) {
        GalleryItemFragment galleryItemFragment = new GalleryItemFragment();

        Bundle args = new Bundle();
        args.putInt(GalleryItemFragment.ARG_INDEX, index);
        args.putString(GalleryItemFragment.ARG_ID, id);

        galleryItemFragment.setArguments(args);

        return galleryItemFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.gallery_item_frag, container, false);

        // Without arguments resourceId stays null, so no content is loaded, but arrows and dots
        // are still built.
        if(getArguments() != null){
            currentIndex = getArguments().getInt(ARG_INDEX);
            resourceId = getArguments().getString(ARG_ID);
        }

        // These layers differ from the activity's: the detail and gallery styles for the page, and
        // the point of interest footer style for the footer.
        StyleModel[] pageStyles = new StyleModel[]{app.getDetailStyle(), app.getGalleryStyle()};
        pageStyle = new StyleModel(app.getStyle(), false, pageStyles);
        StyleModel[] footerStyles = new StyleModel[]{app.getFooterStyle(), app.getPointOfInterestFooterStyle()};
        footerStyle = new StyleModel(app.getStyle(), false, footerStyles);

        mainImg = rootView.findViewById(R.id.gallery_item_frag_img);
        mainTitle = rootView.findViewById(R.id.gallery_item_frag_title);
        mainBody = rootView.findViewById(R.id.gallery_item_frag_description);
        galleryItemImgWrap = rootView.findViewById(R.id.gallery_item_frag_img_wrap);

        // Must run after the views are found. It also reads the activity's window, so the fragment
        // has to be attached.
        setImageDimensions();
        // PhotoView takes these as the minimum, medium and maximum zoom in increasing order, and
        // double tapping steps through them.
        mainImg.getAttacher().setScaleLevels(SCALE_MIN,SCALE_MED,SCALE_MAX);
        mainImg.setOnMatrixChangeListener(new MapResizeListener());

        if(resourceId != null){
            poi = app.getPointOfInterest(resourceId);

            List<GalleryItemModel> galleryImageItems = new ArrayList<>();
            // Same filter as GalleryCarouselActivity.getImageGalleryItems, so currentIndex picks
            // the item the pager placed at this position.
            for(GalleryItemModel g : poi.getGallery()){
                if(g.getImageAsset().isImage()){
                    galleryImageItems.add(g);
                }
            }

            GalleryItemModel[] galleryItems = new GalleryItemModel[galleryImageItems.size()];
            galleryImageItems.toArray(galleryItems);

            // With three image items and index 2, this is the third image item. An index past the
            // filtered list throws here.
            galleryItemModel = galleryItems[currentIndex];

            setupContent(galleryItemModel);
        }

        setupArrowIcons();
        // Runs once on creation; later replays come from onResumeFragment.
        startArrowIconAnimation();
        // The dots and arrows read the page count from the hosting GalleryCarouselActivity's adapter,
        // so this fragment only works inside that activity.
        setupPositionIcons();

        applyStyles();

        return rootView;
    }

    @Override
    public void onResumeFragment() {
        startArrowIconAnimation();
    }

    /**
     * Each style is applied only if its view exists in the inflated layout and the style was
     * built.
     */
    protected void applyStyles(){
        View sliderWrap = rootView.findViewById(R.id.gallery_item_page_slider_wrap);
        View footer = rootView.findViewById(R.id.page_footer);

        if(sliderWrap != null && pageStyle != null){
            StyledActivity.applyStyleToView(getContext(), sliderWrap, pageStyle);
        }

        if(footer != null && footerStyle != null){
            StyledActivity.applyStyleToView(getContext(), footer, footerStyle);
        }
    }

    private void setupContent(GalleryItemModel item){
        if(item == null){
            return;
        }

        mainImg.setStyle(pageStyle);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int screenWidth = displaymetrics.widthPixels;
        int horizontalMargin = (int) getResources().getDimension(R.dimen.horz_margin);
        // Same width as setImageDimensions, so the bitmap is scaled to the frame it is shown in.
        int imgWidth = screenWidth - (horizontalMargin * 2);

        // Setup gallery item image
        Bitmap galleryImage = AppManager.getInstance().getScaledImage(item.getImageAsset(), imgWidth);
        if(galleryImage != null){
            mainImg.setImageBitmap(galleryImage);

            // Portrait and square images are centered in the 4:3 frame. Landscape images are
            // aligned to the frame's start, so a 984x600 bitmap uses FIT_START.
            if(galleryImage.getHeight() >= galleryImage.getWidth()) {
                mainImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else if(galleryImage.getHeight() < galleryImage.getWidth()) {
                mainImg.setScaleType(ImageView.ScaleType.FIT_START);
            }
        }

        mainTitle.setText(item.getFullName());
        // The description is HTML, and LinkMovementMethod makes its links tappable.
        mainBody.setText(StyledActivity.fromHtml(item.getDescription()));
        mainBody.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setImageDimensions(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Determine phone width to set image wrap dimensions
        int screenWidth = displaymetrics.widthPixels;
        int horizontalMargin = (int) getResources().getDimension(R.dimen.horz_margin);
        int imgWidth = screenWidth - (horizontalMargin * 2);
        // Integer arithmetic: a 1080-pixel screen with 48-pixel margins gives a frame 984 wide and
        // 738 high.
        int imgHeight = imgWidth * 3 / 4;

        galleryItemImgWrap.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));
        ViewGroup.LayoutParams params = mainImg.getLayoutParams();
        // WRAP_CONTENT undoes the fixed height that setImageToFullScreen sets.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mainImg.setLayoutParams(params);
    }

    private void setImageToFullScreen(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The frame fills its parent while the image itself gets an explicit height.
        galleryItemImgWrap.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        int navbarHeight = (int) getResources().getDimension(R.dimen.navbar_height);
        int footerHeight = (int) getResources().getDimension(R.dimen.footer_height);

        ViewGroup.LayoutParams params = mainImg.getLayoutParams();
        // Leaves room for the navbar and footer: 2000 pixels minus 150 and 120 gives 1730.
        params.height = displaymetrics.heightPixels - navbarHeight - footerHeight;
        mainImg.setLayoutParams(params);
    }

    private void setupPositionIcons(){
        // The cast ties this fragment to GalleryCarouselActivity; the count is the number of image
        // pages.
        int positions = ((GalleryCarouselActivity) this.getActivity()).getPagerAdapter().getCount();

        // A gallery with one page or none gets no position dots.
        if(positions <= 1){
            return;
        }

        LinearLayout dotsWrap = rootView.findViewById(R.id.gallery_item_frag_dots_wrap);

        for(int i = 0; i < positions; i++){
            ImageView newDot = new ImageView(this.getContext());

            Drawable dot = ContextCompat.getDrawable(this.getContext(), R.drawable.position_dot);

            if(i == currentIndex){
                // The current page's dot takes the footer highlight color and every other dot the
                // footer foreground color. SRC_ATOP tints only the dot's own pixels.
                dot.setColorFilter(new PorterDuffColorFilter(footerStyle.getHighlightColor(), PorterDuff.Mode.SRC_ATOP));
            }
            else{
                dot.setColorFilter(new PorterDuffColorFilter(footerStyle.getForegroundColor(), PorterDuff.Mode.SRC_ATOP));
            }

            int horizontalMargin = (int) getResources().getDimension(R.dimen.position_icon_padding);

            newDot.setPadding(horizontalMargin, 0, horizontalMargin, 0);
            newDot.setImageDrawable(dot);
            dotsWrap.addView(newDot);
        }
    }

    private void setupArrowIcons(){
        final IconView leftArrowIcon = rootView.findViewById(R.id.left_arrow_icon);
        final IconView rightArrowIcon = rootView.findViewById(R.id.right_arrow_icon);

        // Both arrows start visible and are then hidden at the ends; with a single page both are
        // gone.
        leftArrowIcon.setVisibility(View.VISIBLE);
        rightArrowIcon.setVisibility(View.VISIBLE);

        // hide left arrow on the first page
        if(currentIndex == 0){
            leftArrowIcon.setVisibility(View.GONE);
            Log.d("GalItemFrag", "Left icon is gone!!!");
        }

        // hide right arrow on the last page
        if(currentIndex == ((GalleryCarouselActivity) getActivity()).getPagerAdapter().getCount() - 1){
            rightArrowIcon.setVisibility(View.GONE);
            Log.d("GalItemFrag", "Right icon is gone!!!");
        }
    }

    private void startArrowIconAnimation(){
        final IconView leftArrowIcon = rootView.findViewById(R.id.left_arrow_icon);
        final IconView rightArrowIcon = rootView.findViewById(R.id.right_arrow_icon);

        // Arrows that an earlier fade left INVISIBLE are shown again. GONE arrows at the ends stay
        // hidden and are never animated.
        if(leftArrowIcon.getVisibility() == View.INVISIBLE){
            leftArrowIcon.setVisibility(View.VISIBLE);
        }
        if(rightArrowIcon.getVisibility() == View.INVISIBLE){
            rightArrowIcon.setVisibility(View.VISIBLE);
        }

        // One animation instance is shared by both arrows. When it ends, each arrow still marked
        // VISIBLE is set INVISIBLE so it stays hidden after fading out.
        Animation fadeArrowsAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.gallery_item_arrows_quick_fade);

        fadeArrowsAnim.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if(leftArrowIcon.getVisibility() == View.VISIBLE){
                    leftArrowIcon.setVisibility(View.INVISIBLE);
                }
                if(rightArrowIcon.getVisibility() == View.VISIBLE){
                    rightArrowIcon.setVisibility(View.INVISIBLE);
                }
            }
        });

        if(leftArrowIcon.getVisibility() == View.VISIBLE){
            leftArrowIcon.startAnimation(fadeArrowsAnim);
        }
        if(rightArrowIcon.getVisibility() == View.VISIBLE){
            rightArrowIcon.startAnimation(fadeArrowsAnim);
        }
    }

    /**
     * An inner class so it can reach the fragment's views and its two layout methods.
     */
    private class MapResizeListener implements OnMatrixChangedListener {
        @Override public void onMatrixChanged(RectF rect){
            // At scale 1, give or take the rounding error that zooming leaves, the title and
            // description come back and the 4:3 frame is restored. At any other scale the text is
            // hidden and the image grows. The layout only switches when
            // the body's visibility changes, so it runs once per transition and not on every
            // matrix update.
            if(Math.abs(mainImg.getScale() - 1) < 0.001f){
                if(mainTitle.getVisibility() != View.VISIBLE){
                    mainTitle.setVisibility(View.VISIBLE);
                }
                if(mainBody.getVisibility() != View.VISIBLE) {
                    mainBody.setVisibility(View.VISIBLE);
                    setImageDimensions();
                }
            }
            else{
                if(mainTitle.getVisibility() == View.VISIBLE){
                    mainTitle.setVisibility(View.GONE);
                }
                if(mainBody.getVisibility() == View.VISIBLE) {
                    mainBody.setVisibility(View.GONE);
                    setImageToFullScreen();
                }
            }
        }
    }
}
