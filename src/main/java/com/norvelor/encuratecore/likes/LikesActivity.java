/*
 * Lists the points of interest the user has liked as a grid of tappable cells, or shows a styled
 * placeholder message when there are none. onCreate builds the styles and looks up the two
 * containers. Each onResume rebuilds the content from the current likes in AppManager and then
 * applies styles. onStop clears the grid and the background bitmap, so likes changed on another
 * page show up on return. Tapping a cell opens PointOfInterestActivity for that one point.
 */
package com.norvelor.encuratecore.likes;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import com.norvelor.encuratecore.AppManager;
import com.norvelor.encuratecore.BodyTextView;
import com.norvelor.encuratecore.CustomTypefaceSpan;
import com.norvelor.encuratecore.NorvelorMainActivity;
import com.norvelor.encuratecore.FontCache;
import com.norvelor.encuratecore.IconView;
import com.norvelor.encuratecore.NavbarActivity;
import com.norvelor.encuratecore.R;
import com.norvelor.encuratecore.models.PointOfInterestModel;
import com.norvelor.encuratecore.models.StyleModel;
import com.norvelor.encuratecore.pointsofinterest.PointOfInterestActivity;

public class LikesActivity extends NavbarActivity
{
    private GridLayout likesCellsWrap;
    private LinearLayout likesDefaultMsgWrap;

    /**
     * Built in onCreate; its background color tints the placeholder message, and it is handed to
     * every cell.
     */
    private StyleModel likesItemStyle = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (!AppManager.getInstance().appIsLoaded())
        {
            // reset app

            Intent intent = new Intent(getApplicationContext(), NorvelorMainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        this.setContentView(R.layout.likes_act);

        IconView iconView = findViewById(R.id.navbar_likes_btn);
        // headerStyle is inherited and is checked for null here before its highlight color is
        // read.
        if (headerStyle != null && headerStyle.getHighlightColor() != null)
        {
            iconView.setTextColor(headerStyle.getHighlightColor());
        }

        pageStyle = new StyleModel(app.getStyle(), false, app.getLikesPageStyle());
        footerStyle = new StyleModel(app.getStyle(), false, app.getFooterStyle(), app.getLikesFooterStyle());
        likesItemStyle = new StyleModel(app.getStyle(), false, app.getLikesItemStyle());

        likesDefaultMsgWrap = findViewById(R.id.likes_default_message_wrap);
        likesCellsWrap = findViewById(R.id.likes_cells_wrap);

    }

    @Override
    public void onResume() {
        super.onResume();

        init();

        applyStyles();
    }

    @Override
    public void onStop()
    {
        ImageView bg = findViewById(R.id.bg_img);
        if (bg != null)
        {
            bg.setImageBitmap(null);
        }
        // Removing the cells here pairs with init in onResume, which rebuilds them from the
        // current likes.
        likesCellsWrap.removeAllViews();
        super.onStop();
    }

    private void init()
    {
        // With no likes, the message wrap is shown again and styled. Otherwise it is hidden and
        // one cell is built per liked point.
        if (AppManager.getInstance().getLikedPointsOfInterests().size() == 0)
        {
            likesDefaultMsgWrap.setVisibility(View.VISIBLE);
            setupDefaultMessage();
        }
        else
        {
            likesDefaultMsgWrap.setVisibility(View.GONE);
            setupLikesCells();
        }
    }

    private void setupDefaultMessage()
    {
        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.likes_cell_rounded_rect);
        if (likesItemStyle != null && likesItemStyle.getBackgroundColor() != null) { // remember, can be overrided by app style.
            // SRC_ATOP paints the color only over the drawable's existing pixels, so the
            // rounded-rect shape is kept while its fill changes.
            drawable.setColorFilter(likesItemStyle.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        }

        likesDefaultMsgWrap.setBackground(drawable);

        // Show the icon character of the message in the icon font
        SpannableString ss = new SpannableString(getResources().getString(R.string.likes_default_txt));
        // The span covers exactly one character at a fixed offset, so it depends on the text of
        // the likes_default_txt string resource.
        ss.setSpan(new CustomTypefaceSpan(FontCache.getFont(getApplicationContext(), "Font Awesome")),53, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        BodyTextView likesText = likesDefaultMsgWrap.findViewById(R.id.likes_default_text);
        likesText.setText(ss);
    }

    private void setupLikesCells()
    {
        // Clearing first keeps repeated onResume calls from adding duplicate cells when no onStop
        // came in between.
        if (likesCellsWrap.getChildCount() > 0)
        {
            likesCellsWrap.removeAllViews();
        }

        int likesCount = AppManager.getInstance().getLikedPointsOfInterests().size();
        PointOfInterestModel[] likedPois = new PointOfInterestModel[likesCount];
        // Copying into an array of the current size gives a snapshot for the loop below.
        AppManager.getInstance().getLikedPointsOfInterests().toArray(likedPois);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int margin = (int)getResources().getDimension(R.dimen.vert_margin);

        // Each cell gets the screen width less two margins, e.g. 1080 px with a 24 px margin gives
        // 1032 px.
        int cellWidth = (screenWidth - (margin * 2));

        int index = 0;
        for (PointOfInterestModel poi : likedPois)
        {
            LikesCell cell = new LikesCell(getApplicationContext());
            // we need to define the dimensions before we init because in init we add the default photo.
            cell.setDimensions(cellWidth);

            cell.init(getApplicationContext(), poi, likesItemStyle);

            // The click listener later reads the point back from the cell through
            // getPointOfInterest.
            cell.storeValues(poi);

            // set margins
            ConstraintLayout.LayoutParams layoutParams  = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, // width
                    ConstraintLayout.LayoutParams.WRAP_CONTENT); // height
            // Even indices (0, 2, 4…) get top and right margins and odd ones get top and left
            // margins; index == 0 is already covered by index % 2 == 0.
            if(index == 0 || index % 2 == 0)
            {
                layoutParams.setMargins(0, margin, margin, 0);
            }
            else {
                layoutParams.setMargins(margin, margin, 0, 0);
            }
            cell.setLayoutParams(layoutParams);

            index ++;

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), PointOfInterestActivity.class);
                    // Inside the anonymous listener, this is the listener itself, so "old" carries
                    // the listener's class name rather than the activity's.
                    intent.putExtra("old", this.getClass().toString());
                    intent.putExtra("new", PointOfInterestActivity.class.toString());
                    // The target activity receives an array holding only the tapped point's id.
                    intent.putExtra("POINT_OF_INTEREST_IDS", new String[] {((LikesCell) v).getPointOfInterest().getId()});
                    startActivity(intent);
                }
            });

            likesCellsWrap.addView(cell);
        }
    }
}
