/*
 * Shows comment rows under level header rows and lets the user pick comments, one level at a time.
 * Items of type 0 become level headers and all others become tappable comments. toggleSelection
 * flips a comment's selected flag, keeps selectedComments in step and hands that list to the
 * listener. The listener has to be set before setComments gets a non-empty list and before any
 * comment is tapped, since both call it without a null check.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.CompositionCommentData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class CompositionCommentAdapter2 extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Comments picked so far, in pick order; the first entry's level decides which level is
     * current.
     */
    private List<CompositionCommentData> selectedComments = new ArrayList<>();
    /**
     * items is the caller's list, kept by reference; commentList holds the last list passed to
     * setComments.
     */
    private List<CompositionCommentData> items, commentList = new ArrayList<>();
    private Context context;

    public CompositionCommentAdapter2(Context context,
                                      List<CompositionCommentData> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Starts a new selection when the tapped comment belongs to another level. For example, if the
     * first picked comment has level "优" and a "中" comment is tapped, every flag is reset to 0,
     * the list is emptied and all rows redraw. An empty level on the first pick never clears.
     */
    private void clearSelectionIfLevelChanged(CompositionCommentData data) {
        if (selectedComments != null && selectedComments.size() > 0) {
            String level = selectedComments.get(0).getLevel();
            if (!TextUtils.isEmpty(level) && !level.equals(data.getLevel())) {
                this.selectedComments.clear();
                for (CompositionCommentData d : items) {
                    if (d.getCompositionComment() != null) {
                        d.getCompositionComment().setSelected(0);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        final CompositionCommentData data = items.get(position);
        setClickListener(holder, data, position);
        bindCommentView(holder, data, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.composition_comment_level_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.composition_comment_item, parent, false);
        }
        return new BaseViewHolder(view);
    }

    /**
     * Requires getCompositionComment() to be non-null. Selected comments are drawn in color_394961
     * and unselected ones in color_00CAB3, matching bindCommentView.
     */
    private void toggleSelection(BaseViewHolder holder, CompositionCommentData data) {
        clearSelectionIfLevelChanged(data);
        if (data.getCompositionComment().getSelected() == 0) {
            holder.setTextColor(R.id.composition_comment_text, context, R.color.color_394961);
            data.getCompositionComment().setSelected(1);
            this.selectedComments.add(data);
        } else {
            holder.setTextColor(R.id.composition_comment_text, context, R.color.color_00CAB3);
            data.getCompositionComment().setSelected(0);
            // Removes the first entry equal to data.
            this.selectedComments.remove(data);
        }
        // The listener gets the adapter's own list, not a copy, so later toggles change what it
        // already holds.
        this.listener.onResult(this.selectedComments);
    }

    /**
     * Adds every given comment to the current picks and reports them; the items' selected flags
     * are not changed here.
     */
    public void setComments(List<CompositionCommentData> commentList) {
        this.commentList = commentList;
        if (commentList != null && commentList.size() > 0) {
            this.selectedComments.addAll(this.commentList);
            this.listener.onResult(this.selectedComments);
        }
    }

    //获取合成批语接口回调
    private CompositionCommentAdapter.Callback listener;
    /**
     * Callback through which toggleSelection and setComments report the picks.
     */
    public void setListener(CompositionCommentAdapter.Callback listener) {
        this.listener = listener;
    }

    public void bindCommentView(BaseViewHolder holder, CompositionCommentData data, int position) {
        if (data == null) {
            return;
        }
        if (getItemViewType(position) == 1) {
            LinearLayout levlelLayout = (LinearLayout) holder.getView(R.id.comment_level_item_layout);
            // Right margin of 15dp, converted to pixels for the screen's density.
            holder.setMargins(levlelLayout, 0, 0, DisplayUtils.dp2px(context, 15), 0);
            if (!TextUtils.isEmpty(data.getLevel())) {
                // Only the three literal levels are handled; any other value leaves the header
                // text and colours as they were.
                switch (data.getLevel()) {
                    case "优":
                        holder.setText(R.id.level_text, context.getString(R.string.word_great));
                        holder.setTextColor(R.id.level_text, context, R.color.color_02D4D0);
                        holder.setBackgroundRes(R.id.level_text, R.drawable.level_bg_great);
                        holder.setBackgroundAlpha(R.id.level_text, 80);
                        break;
                    case "中":
                        holder.setText(R.id.level_text, context.getString(R.string.word_mid));
                        holder.setTextColor(R.id.level_text, context, R.color.color_FFB645);
                        holder.setBackgroundRes(R.id.level_text, R.drawable.level_bg_mid);
                        holder.setBackgroundAlpha(R.id.level_text, 80);
                        break;
                    case "差":
                        holder.setText(R.id.level_text, context.getString(R.string.word_bad));
                        holder.setTextColor(R.id.level_text, context, R.color.color_394961);
                        holder.setBackgroundRes(R.id.level_text, R.drawable.level_bg_bad);
                        holder.setBackgroundAlpha(R.id.level_text, 80);
                        break;
                }
            }
        } else if (getItemViewType(position) == 2) {
            if (data.getCompositionComment() != null) {
                String itemTxt = data.getCompositionComment().getCompositionComment();
                if (data.getCompositionComment().getSelected() == 0) {
                    holder.setTextColor(R.id.composition_comment_text, context, R.color.color_00CAB3);
                } else {
                    holder.setTextColor(R.id.composition_comment_text, context, R.color.color_394961);
                }
                holder.setText(R.id.composition_comment_text, itemTxt);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 maps to view type 1 (level header), and any other type maps to 2 (comment).
        if (items.get(position).getType() == 0) {
            return 1;
        } else {
            return 2;
        }
    }


    /**
     * Only comment rows get a tap handler, which captures the holder and item from this bind.
     */
    public void setClickListener(BaseViewHolder holder, CompositionCommentData data, int position) {
        if (getItemViewType(position) == 2) {
            holder.setViewClickListener(R.id.composition_comment_layout, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(holder,data);
                }
            });
        }
    }

}
