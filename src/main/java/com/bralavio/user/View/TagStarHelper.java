/*
 * Fills views with tag and rating content. Two helpers append one styled tag TextView per string
 * to a FlexboxLayout; they differ only in background drawable and in which horizontal side gets
 * the 6dp margin. Both add to any children already present rather than replacing them. showStars
 * sets full and empty star backgrounds on a list of views from a numeric score string.
 */
package com.bralavio.user.View;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;

import java.util.List;

public class TagStarHelper {

    /**
     * $description 给标签后面添加margin
     **/
    public static void addTagsTrailingMargin(List<String> tags, FlexboxLayout flexboxLayout, Context context) {
        // An empty list adds nothing.
        for (int i = 0; i < tags.size(); i++) {
            TextView textView = new TextView(context);
            textView.setBackground(context.getResources().getDrawable(R.drawable.shape_bd_fffef0_r8));
            textView.setText(tags.get(i));
            textView.setTextSize(10);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(DisplayUtils.dp2px(context, 8), DisplayUtils.dp2px(context, 3), DisplayUtils.dp2px(context, 8), DisplayUtils.dp2px(context, 3));
            textView.setTextColor(Color.parseColor("#FF6465"));
            // Margins are set after addView because a new TextView has no layout params until it
            // is added; the params are changed in place and take effect on the next layout.
            flexboxLayout.addView(textView);

            ViewGroup.LayoutParams params = textView.getLayoutParams();
            if (params instanceof FlexboxLayout.LayoutParams) {
                FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) params;
                // Top and right 6dp: space after each tag on its line and above each line.
                layoutParams.setMargins(0, DisplayUtils.dp2px(context, 6), DisplayUtils.dp2px(context, 6), 0);
            }
        }
    }

    /**
     * $description 给标签前面添加margin
     **/
    public static void addTagsLeadingMargin(List<String> tags, FlexboxLayout flexboxLayout, Context context) {
        for (int i = 0; i < tags.size(); i++) {
            TextView textView = new TextView(context);
            textView.setBackground(context.getResources().getDrawable(R.drawable.shape_bd_fffafa_r8));
            textView.setText(tags.get(i));
            textView.setTextSize(10);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(DisplayUtils.dp2px(context, 8), DisplayUtils.dp2px(context, 3), DisplayUtils.dp2px(context, 8), DisplayUtils.dp2px(context, 3));
            textView.setTextColor(Color.parseColor("#FF6465"));
            flexboxLayout.addView(textView);

            ViewGroup.LayoutParams params = textView.getLayoutParams();
            if (params instanceof FlexboxLayout.LayoutParams) {
                FlexboxLayout.LayoutParams layoutParams = (FlexboxLayout.LayoutParams) params;
                // Left and top 6dp, so the horizontal gap comes before each tag instead.
                layoutParams.setMargins(DisplayUtils.dp2px(context, 6), DisplayUtils.dp2px(context, 6), 0, 0);
            }
        }
    }

    public static void showStars(String score ,List<View> starView) {
        // A null or empty score leaves all star views unchanged.
        if(TextUtils.isEmpty(score)){
            return;
        }
        // Throws NumberFormatException if score is not numeric.
        double rs = Double.parseDouble(score);

        if (rs > 5) {
            rs = 5;
        }
        //存在的整星
        int targetIndex = (int) rs;

        for (int i = 0; i < targetIndex; i++) {
            starView.get(i).setBackgroundResource(R.drawable.img_star_full);
        }

        //待变更的第一星星位置
        int needStartPosition = targetIndex;
        //考虑半星
        if (score.contains(".") && needStartPosition < starView.size()) {
            // Both branches set every star from the integer part onward to empty; e.g. "3.5" with
            // five views gives stars 0-2 full and 3-4 empty, the same result as "3".
            for (int i = needStartPosition + 1; i < starView.size(); i++) {
                starView.get(i).setBackgroundResource(R.drawable.img_star_empty);
            }
            starView.get(needStartPosition).setBackgroundResource(R.drawable.img_star_empty);
        } else {
            for (int i = needStartPosition; i < starView.size(); i++) {
                starView.get(i).setBackgroundResource(R.drawable.img_star_empty);
            }
        }
    }
}
