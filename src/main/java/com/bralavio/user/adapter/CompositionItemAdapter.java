/*
 * Shows a composition's modules as rows, each with a title and a nested list of comment strings
 * taken from that module's JSON comment objects. The inner CompositionCommentAdapter only puts
 * each string into a text view.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.CommentData;
import com.bralavio.user.R;

import java.util.ArrayList;
import java.util.List;

public class CompositionItemAdapter extends BaseAdapter2<CommentData.compositionItem> {

  public CompositionItemAdapter(Context context, List<CommentData.compositionItem> list) {
    super(context, R.layout.item_composition, list);
  }

  @Override
  public void bindItemData(BaseViewHolder holder, CommentData.compositionItem data, int position) {
    // The separator is hidden only on the last row: with 3 items, position 2 gives 3 == 3 and
    // hides it.
    if (getItemCount() == position + 1) {
      holder.setVisibility(R.id.view4,View.GONE);
    } else {
      holder.setVisibility(R.id.view4,View.VISIBLE);
    }
    holder.setText(R.id.item_title, data.getModule());
    RecyclerView list = (RecyclerView) holder.getView(R.id.rl_comment_list);
    // The layout manager and adapter are replaced on each bind, so a recycled row always shows the
    // current module's comments.
    list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    if (data.getCompositionCommentList().size() > 0 ) {
      list.setVisibility(View.VISIBLE);
      List<String> comment = new ArrayList<>();
      for (JsonObject e : data.getCompositionCommentList()) {
        // Only the "comment" field of each object is used, read as a string.
        comment.add(e.get("comment").getAsString());
      }
      CompositionCommentAdapter adapter = new CompositionCommentAdapter(getContext(), comment);
      list.setAdapter(adapter);
    } else {
      list.setVisibility(View.GONE);
    }

  }

  @Override
  public void bindItemView(BaseViewHolder holder, CommentData.compositionItem listBean, int position) {
  }

  class CompositionCommentAdapter extends BaseAdapter2<String> {

    public CompositionCommentAdapter(Context context, List<String> list) {
      super(context, R.layout.item_composition_comment, list);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, String data, int position) {
      holder.setText(R.id.tv_comment, data);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, String data, int position) {

    }
  }
}
