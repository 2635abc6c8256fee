/*
 * Shows a full-screen, swipeable image viewer in a PopupWindow over the activity, either for plain
 * image URLs or for comment records that each carry an image plus optional composition and
 * homework comments. The constructor builds the popup, pager and comment panel once through
 * initViews. Each show method then refills the shared lists (imageUrls, commentDataList,
 * pageViews) and gives the pager a new adapter over fresh PhotoView pages. The page-scroll
 * listener reads commentDataList by the current pager index to rebuild the comment panel, so that
 * list must match the pager page for page. Showing sets the activity window alpha to 0, and the
 * dismiss listener sets it back to 1.
 */
package com.bralavio.user.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.itheima.library.PhotoView;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Parent.Data.CommentData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.adapter.CompositionItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShowImageUtil {
    private ViewPager viewPager;
    private TextView pageIndexText;
    private ImageView commentToggle;
    private TextView totalCountText;
    private PopupWindow popupWindow;
    private View rootView;
    private BaseActivity activity;
    LayoutInflater inflater;
    private Context context;
    private List<String> imageUrls;
    /**
     * Empty in plain-image mode; the page listener treats an empty list as no comments and keeps
     * the toggle hidden.
     */
    private List<CommentData> commentDataList;
    private WindowManager.LayoutParams layoutParams;
    /**
     * One view per page, in the same order as imageUrls or commentDataList; each show call passes
     * it to a new ViewPagerAdapter.
     */
    List<View> pageViews;
    private Gson gson;
    private NestedScrollView commentScrollView;
    private TextView homeworkCommentText;
    private RecyclerView compositionList;
    private LinearLayout compositionLayout, homeworkLayout;

    /**
     * Backing list of compositionAdapter. It is refilled in place and never replaced, so the
     * adapter keeps the same instance.
     */
    private List<CommentData.compositionItem> compositionItems;
    private CompositionItemAdapter compositionAdapter;

    public ShowImageUtil(Context context) {
        super();
        if (imageUrls != null) {
            imageUrls.clear();
        }
        this.context = context;
        // initViews runs only when the context is a BaseActivity. For any other context the cast
        // fails, the error is logged and every view field stays null, so callers must pass a
        // BaseActivity before any show method.
        try {
            activity = (BaseActivity) context;
        } catch (Exception e) {
            Logger.c("ShowImageUtil", e.toString());
            return;
        }
        initViews();
    }

    /**
     * Inflates a new PhotoView on each call, with no parent view, so every page gets its own view,
     * then passes imageId to ImageLoader to fill it.
     */
    private PhotoView createPhotoView(String imageId) {
        @SuppressLint("InflateParams")
        PhotoView photoView = (PhotoView) inflater.inflate(
                R.layout.itemp_show_image, null);
        photoView.enable();
        photoView.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageLoader.load(context, imageId, photoView);
        return photoView;
    }

    private void initViews() {
        gson = new Gson();
        // The window's root view is the anchor for showAtLocation in every show method.
        rootView = activity.findViewById(android.R.id.content).getRootView();
        inflater = LayoutInflater.from(context);
        imageUrls = new ArrayList<>();
        commentDataList = new ArrayList<>();
        pageViews = new ArrayList<>();
        // The popup content is inflated once here; the show methods reuse these views and only
        // swap data and pages.
        View fullImgeView = inflater.inflate(
                R.layout.pw_show_image, null);
        viewPager = (ViewPager) fullImgeView.findViewById(R.id.view_pager);
        pageIndexText = (TextView) fullImgeView.findViewById(R.id.page_index_text);
        commentToggle = (ImageView) fullImgeView.findViewById(R.id.iv_comment_toggle);
        totalCountText = (TextView) fullImgeView.findViewById(R.id.total_count_text);
        compositionLayout = (LinearLayout) fullImgeView.findViewById(R.id.composition_layout);
        homeworkLayout = (LinearLayout) fullImgeView.findViewById(R.id.homework_layout);
        compositionList = (RecyclerView) fullImgeView.findViewById(R.id.composition_list);
        homeworkCommentText = (TextView) fullImgeView.findViewById(R.id.homework_comment_text);
        commentScrollView = (NestedScrollView) fullImgeView.findViewById(R.id.comment_scroll_view);

        compositionItems = new ArrayList<>();

        compositionAdapter = new CompositionItemAdapter(context, (ArrayList<CommentData.compositionItem>) compositionItems);

        compositionList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        compositionList.setAdapter(compositionAdapter);

        View closeView = fullImgeView.findViewById(R.id.iv_back);
        View downloadIcon = fullImgeView.findViewById(R.id.iv_download_pic);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears pages and URLs on close; commentDataList stays as it is until the next
                // show call resets it.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    pageViews.clear();
                    imageUrls.clear();
                }
            }
        });
        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamps the pager index into imageUrls, so with 3 URLs a current item of 5
                // becomes 2 and -1 becomes 0. After showComments imageUrls is empty, so the size
                // check below returns before any download.
                int position = viewPager.getCurrentItem();
                if (position > imageUrls.size() - 1) {
                    position = imageUrls.size() - 1;
                }
                if (position < 0) {
                    position = 0;
                }

                if(imageUrls.size() < 1){
                    return;
                }


                CommonUtils.downloadPic(imageUrls.get(position), activity);
            }
        });

        commentToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state records whether the comment panel is open; the icon and the
                // scroll view visibility follow it in both branches.
                if (commentToggle.isSelected()) {
                    commentToggle.setSelected(false);
                    commentToggle.setImageResource(R.drawable.ic_comment);

                    commentScrollView.setVisibility(View.GONE);
                } else {
                    commentToggle.setSelected(true);
                    commentToggle.setImageResource(R.drawable.ic_comment_pressed);

                    commentScrollView.setVisibility(View.VISIBLE);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Refresh the page index and comment panel once the pager settles
                if (state == 2) {
                    // State 2 is ViewPager.SCROLL_STATE_SETTLING, when getCurrentItem already
                    // holds the target page. The text ends in a slash because totalCountText shows
                    // the count beside it, so page index 1 of 4 reads "2/" next to "4".
                    pageIndexText.setText(viewPager.getCurrentItem() + 1 + "/");

                    // Any open panel closes on a page change, and the toggle is reset to
                    // unselected below to match.
                    commentScrollView.setVisibility(View.GONE);

                    if (commentDataList.size() > 0) {
                        // Indexed by pager position. This relies on showComments having built
                        // exactly one page per CommentData.
                        CommentData commentData = commentDataList.get(viewPager.getCurrentItem());
                        if(commentData.getCompositionCommentList().size() > 0 || !TextUtils.isEmpty(commentData.getHomeworkComment())){
                            commentToggle.setVisibility(View.VISIBLE);
                            commentToggle.setImageResource(R.drawable.ic_comment);
                            commentToggle.setSelected(false);

                            if(commentData.getCompositionCommentList().size() > 0){
                                compositionLayout.setVisibility(View.VISIBLE);

                                // Each composition comment is a raw JsonElement. Gson turns each
                                // one into a compositionItem in the adapter's shared list, and
                                // then the adapter is told to redraw.
                                compositionItems.clear();
                                for(JsonElement json : commentData.getCompositionCommentList()){
                                    compositionItems.add(gson.fromJson(json, CommentData.compositionItem.class));
                                }
                                compositionAdapter.notifyDataSetChanged();
                            }else{
                                compositionLayout.setVisibility(View.GONE);
                            }

                            if(TextUtils.isEmpty(commentData.getHomeworkComment())){
                                homeworkLayout.setVisibility(View.GONE);
                            }else{
                                homeworkCommentText.setText(commentData.getHomeworkComment());
                                homeworkLayout.setVisibility(View.VISIBLE);
                            }

                        }else{
                            commentToggle.setVisibility(View.GONE);
                        }
                    }else{
                        commentToggle.setVisibility(View.GONE);
                    }
                }


            }
        });

        // Full-screen, focusable popup whose content is replaced by the inflated viewer layout on
        // the next line.
        popupWindow = new PopupWindow(rootView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(fullImgeView);
        // Keeps the activity window's attributes object so that show and dismiss switch alpha
        // between 0 and 1 on the same instance.
        layoutParams = activity.getWindow().getAttributes();
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new OnDismissListener() {
            @SuppressLint("Override")
            @Override
            public void onDismiss() {
                layoutParams.alpha = 1.0f;
                activity.getWindow().setAttributes(layoutParams);
            }
        });

    }

    /**
     * Enters comment mode, where each CommentData becomes a page built from its homework comment
     * URL. startPos must be a valid index into comments, because commentDataList.get(startPos)
     * below runs unguarded, and an empty list or out-of-range value throws
     * IndexOutOfBoundsException.
     */
    public void showComments(List<CommentData> comments, int startPos) {
        commentDataList.clear();
        imageUrls.clear();

        pageViews.clear();

        commentDataList.addAll(comments);

        for (CommentData commentData : commentDataList) {
            pageViews.add(createPhotoView(commentData.getHomeworkCommentUrl()));
        }

        totalCountText.setText(commentDataList.size() + "");

        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        // The window is dimmed and the popup shown only when it is not already showing, so
        // repeated calls only swap the content.
        if (popupWindow != null && !popupWindow.isShowing()) {
            layoutParams.alpha = 0f;
            activity.getWindow().setAttributes(layoutParams);
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
        // Set after the adapter so the pager has pages to move to.
        viewPager.setCurrentItem(startPos);
        pageIndexText.setText(startPos + 1 + "/");

        // Hides everything comment-related, then fills the starting page's panel directly with the
        // same rules as the page listener, instead of waiting for a scroll.
        commentToggle.setVisibility(View.GONE);
        commentScrollView.setVisibility(View.GONE);
        homeworkLayout.setVisibility(View.GONE);
        if(commentDataList.get(startPos).getCompositionCommentList().size() > 0 || !TextUtils.isEmpty(commentDataList.get(startPos).getHomeworkComment())){
            commentToggle.setVisibility(View.VISIBLE);
            commentToggle.setImageResource(R.drawable.ic_comment);
            commentToggle.setSelected(false);
            commentScrollView.setVisibility(View.GONE);

            if(commentDataList.get(startPos).getCompositionCommentList().size() > 0){
                compositionLayout.setVisibility(View.VISIBLE);


                compositionItems.clear();
                for(JsonElement json : commentDataList.get(startPos).getCompositionCommentList()){
                    compositionItems.add(gson.fromJson(json, CommentData.compositionItem.class));
                }
                compositionAdapter.notifyDataSetChanged();
            }else{
                compositionLayout.setVisibility(View.GONE);
            }

            if(TextUtils.isEmpty(commentDataList.get(startPos).getHomeworkComment())){
                homeworkLayout.setVisibility(View.GONE);
            }else{
                homeworkLayout.setVisibility(View.VISIBLE);
                homeworkCommentText.setText(commentDataList.get(startPos).getHomeworkComment());
            }

        }
    }

    /**
     * Plain-image mode. commentDataList is emptied so the page listener keeps the toggle hidden,
     * and imageUrls feeds the download button. startPos should lie within urls, since the index
     * text is built from it unchecked.
     */
    public void showImages(List<String> urls, int startPos) {
        imageUrls.clear();

        commentDataList.clear();
        pageViews.clear();
        commentToggle.setVisibility(View.GONE);
        commentScrollView.setVisibility(View.GONE);

        imageUrls.addAll(urls);
        for (String imageUrl : imageUrls) {
            pageViews.add(createPhotoView(imageUrl));
        }
        totalCountText.setText(imageUrls.size() + "");
        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        if (popupWindow != null && !popupWindow.isShowing()) {
            layoutParams.alpha = 0f;
            activity.getWindow().setAttributes(layoutParams);
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
        viewPager.setCurrentItem(startPos);
        pageIndexText.setText(startPos + 1 + "/");
    }

    /**
     * Single-image mode. The index and total texts are blanked so no counter appears, and the one
     * URL still goes into imageUrls so the download button can use it.
     */
    public void showImage(String url) {
        imageUrls.clear();

        commentDataList.clear();
        pageViews.clear();
        commentToggle.setVisibility(View.GONE);
        commentScrollView.setVisibility(View.GONE);

        imageUrls.add(url);
        pageViews.add(createPhotoView(url));
        totalCountText.setText("");
        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        if (popupWindow != null && !popupWindow.isShowing()) {
            layoutParams.alpha = 0f;
            activity.getWindow().setAttributes(layoutParams);
            popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
        viewPager.setCurrentItem(0);
        pageIndexText.setText("");

    }
}
