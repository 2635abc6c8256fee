/*
 * Binds knowledge-point rows: a numbered heading, a mastery badge styled by whether the point was
 * learned, a suggestion, and a name line followed by its tags. bindItemData joins the name and
 * each tag with "   &&" markers. highlightKeywords then colors and shrinks everything after the
 * name and replaces each "&&" pair with an arrow image span. The name length is passed as the span
 * start, so the styled range is exactly the tag part.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.ZhishidianData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.View.CenteredImageSpan;

import java.util.List;

public class KnowledgePointAdapter2 extends BaseAdapter2<ZhishidianData> {
    public KnowledgePointAdapter2(Context context, List<ZhishidianData> list) {
        super(context, R.layout.item_knowledge_point, list);
    }

    /**
     * The color argument is a character offset, not a color: the foreground and size spans run
     * from it to the end of the text. With name "Fractions" and tags A and B, the text is
     * "Fractions   &&A   &&B", the spans start at 9 and the two arrows cover indices 12–13 and
     * 18–19.
     */
    private void highlightKeywords(TextView tv, int color) {
        String text = tv.getText().toString();
        SpannableStringBuilder style = new SpannableStringBuilder(tv.getText());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#FF6465"));
        style.setSpan(foregroundColorSpan, color, tv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan abSpan = new AbsoluteSizeSpan(DisplayUtils.sp2px(getContext(), 12));

        style.setSpan(abSpan, color, tv.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.x07_knowledge_arrow_img);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        // The marker count sets how many image spans are placed. Each indexOf resumes one
        // character past the previous hit, so the next marker is found instead of the same one.
        int searchTimes = countOccurrences(text, "&&");
        // 开始搜索“&&”
        int startPosition = 0;
        for (int i = 0; i < searchTimes; i++) {
            CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
            int index = text.indexOf("&&", startPosition);
            style.setSpan(imageSpan, index, index + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            startPosition = index + 1;
        }

        tv.setText(style);
    }

    /**
     * Counts matches by restarting indexOf one character past each hit; text without the search
     * string returns 0.
     */
    private int countOccurrences(String text, String searchString) {
        int count = 0;
        // 获取第一个位置
        int index = text.indexOf(searchString);
        while (index != -1) {
            count++;
            // 从当前位置的下一个字符开始继续搜索
            index = text.indexOf(searchString, index + 1);
        }
        return count;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, ZhishidianData zhishidianData, int position) {
        holder.setText(R.id.tv_knowledge_point, getContext().getString(R.string.kp_no) + (position + 1));

        holder.setText(R.id.tv_knowledge_point_level, zhishidianData.getMaster());
        holder.setText(R.id.tv_suggest, zhishidianData.getSuggest());

        TextView tv = (TextView) holder.getView(R.id.tv_knowledge_point_level);

        // Only an exact match with the did_not_learn string gets the grey badge; any other mastery
        // text, including null, gets the needs-improvement style.
        if (getContext().getString(R.string.did_not_learn).equals(zhishidianData.getMaster())) {
            tv.setBackground(getContext().getResources().getDrawable(R.drawable.did_not_learn_bg));
            tv.setTextColor(Color.parseColor("#7C819D"));
        } else {
            tv.setBackground(getContext().getResources().getDrawable(R.drawable.needs_improvement_bg));
            tv.setTextColor(Color.parseColor("#FF6465"));
        }

        JsonElement penc = zhishidianData.getTagList();
        StringBuilder sterTag = new StringBuilder(zhishidianData.getName());
        // A null or non-array tag list leaves the text as the bare name, and the styling spans
        // then cover an empty range.
        if (penc != null && penc.isJsonArray()) {
            JsonArray pencArray = penc.getAsJsonArray();
            for (int i = 0, j = pencArray.size(); i < j; i++) {
                sterTag.append("   &&").append(pencArray.get(i).getAsString());
            }
        }
        TextView nameTv = (TextView) holder.getView(R.id.tv_name);
        String title = sterTag.toString();
        int color = zhishidianData.getName().length();
        nameTv.setText(title);
        highlightKeywords(nameTv, color);
    }


    @Override
    public void bindItemView(BaseViewHolder holder, ZhishidianData data, int position) {

    }

}
