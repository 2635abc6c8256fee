/*
 * Top level of the wrong-item feedback list: each row shows a book name and a nested list of
 * course groups parsed from raw JSON. Those groups are handed to BookCourseAdapter together with
 * this adapter's Gson and the shared empty view, so the nested binds control that view's
 * visibility.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.Parent.Data.FeedbackData;
import com.bralavio.user.R;

import java.util.ArrayList;
import java.util.List;

public class WrongItemAdapter extends RecyclerView.Adapter<WrongItemAdapter.WrongItemViewHolder> {

  private List<FeedbackData.WrongItemList> items;
  private Context context;
  /**
   * One Gson instance parses course groups here and is passed on to parse the nested questions.
   */
  private Gson gson = new Gson();
  private View emptyView;

  public WrongItemAdapter(Context context, List<FeedbackData.WrongItemList> items, View emptyView) {
    this.items = items;
    this.context = context;
    this.emptyView = emptyView;
  }

  @Override
  public void onBindViewHolder(WrongItemViewHolder holder, int position) {
    FeedbackData.WrongItemList item = items.get(position);
    holder.title.setText(item.getBookName());
    List<FeedbackData.BookCourseList> bookCourseList = new ArrayList<>();
    // Each element is converted with no error handling, so any parse failure is thrown out of this
    // bind.
    for (JsonElement element : item.getBookCourseList()) {
      bookCourseList.add(gson.fromJson(element,FeedbackData.BookCourseList.class));
    }
    // A book with no course groups hides its nested list.
    if (bookCourseList.size() < 1) {
      holder.list.setVisibility(View.GONE);
    } else {
      holder.list.setVisibility(View.VISIBLE);
      // Each bind builds a new nested adapter that shares the caller's empty view.
      BookCourseAdapter adapter = new BookCourseAdapter(context,bookCourseList,gson, emptyView);
      holder.list.setAdapter(adapter);
    }
  }

  @Override
  public WrongItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_items, parent, false);
    return new WrongItemViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return items == null?0:items.size();
  }

  class WrongItemViewHolder extends RecyclerView.ViewHolder {

    TextView title;
    RecyclerView list;
    public WrongItemViewHolder(View itemView) {
      super(itemView);
      title = (TextView) itemView.findViewById(R.id.tv_book_name);
      list = (RecyclerView) itemView.findViewById(R.id.rv_book_course);
      // The same width-filling, height-wrapping default params as the nested question list, so
      // course group rows span the row width.
      LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
          return new RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
      };
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      list.setLayoutManager(layoutManager);
    }
  }
}
