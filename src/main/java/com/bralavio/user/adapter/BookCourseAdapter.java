/*
 * Binds each course group of a feedback record: it shows the unit and period titles, converts the
 * group's raw JSON question elements into question objects with the supplied Gson, and fills a
 * nested vertical list through the inner QuestionAdapter. Each view holder sets up its nested
 * list's layout manager once, and every bind gives that list a fresh adapter. The caller passes in
 * an empty-state view, and every bind changes its visibility.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.FeedbackData;
import com.bralavio.user.R;

import java.util.ArrayList;
import java.util.List;

public class BookCourseAdapter extends RecyclerView.Adapter<BookCourseAdapter.BookCourseViewHolder> {

  /**
   * May be null; getItemCount then reports zero rows, so no bind runs.
   */
  private List<FeedbackData.BookCourseList> items;
  private Gson gson;
  private Context context;
  /**
   * A view outside this list whose visibility each bind sets, so its final state follows the last
   * row bound.
   */
  private View emptyView;

  public BookCourseAdapter(Context context, List<FeedbackData.BookCourseList> items, Gson gson, View emptyView) {
    this.context = context;
    this.gson = gson;
    this.items = items;
    this.emptyView = emptyView;
  }

  @Override
  public void onBindViewHolder(BookCourseViewHolder holder, int position) {
    // Every bind first shows the empty view, and only a question element that fails to parse below
    // hides it again.
    emptyView.setVisibility(View.VISIBLE);
    FeedbackData.BookCourseList item = items.get(position);
    String unit = item.getUnit();
    // Long unit titles stack vertically: a 25-character unit gives VERTICAL, while a 20-character,
    // empty or null unit stays HORIZONTAL.
    if(!TextUtils.isEmpty(unit) && unit.length()>20){
        holder.unitLayout.setOrientation(LinearLayout.VERTICAL);
    }else{
        holder.unitLayout.setOrientation(LinearLayout.HORIZONTAL);
    }
    holder.unitView.setText(item.getUnit());
    if (TextUtils.isEmpty(item.getPeriod())) {
      holder.periodView.setVisibility(View.GONE);
    } else {
      holder.periodView.setVisibility(View.VISIBLE);
      holder.periodView.setText(item.getPeriod());
    }
    // Each element is parsed on its own, so one bad element is dropped and the others still
    // appear.
    List<FeedbackData.QuestionList> list = new ArrayList<>();
    for (JsonElement element : item.getQuestionList()) {
      try{
        list.add(gson.fromJson(element, FeedbackData.QuestionList.class));
      }catch (Exception e){
        emptyView.setVisibility(View.GONE);
      }
    }
    // When no element parsed, the nested list is hidden instead of showing an empty list.
    if (list.size() < 1) {
      holder.questionList.setVisibility(View.GONE);
    } else {
      holder.questionList.setVisibility(View.VISIBLE);
      // A new adapter is built on every bind, so a recycled holder never keeps the previous row's
      // questions.
      QuestionAdapter adapter = new QuestionAdapter(context, list);
      holder.questionList.setAdapter(adapter);
    }
  }

  @Override
  public BookCourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_bookcourse,null,false);
    return new BookCourseViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return items == null?0:items.size();
  }

  class BookCourseViewHolder extends RecyclerView.ViewHolder {
      LinearLayout unitLayout;
      TextView unitView;
      TextView periodView;
      RecyclerView questionList;

    public BookCourseViewHolder(View itemView) {
      super(itemView);
      unitView = (TextView) itemView.findViewById(R.id.tv_pbook_title);
      unitLayout = (LinearLayout)itemView.findViewById(R.id.ll_unit_title);
      periodView = (TextView) itemView.findViewById(R.id.tv_pbook);
      questionList = (RecyclerView) itemView.findViewById(R.id.rl_list);
      // Overriding the default params makes nested rows that are created without their own params
      // fill the width and wrap their height.
      LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
        @Override
        public RecyclerView.LayoutParams generateDefaultLayoutParams() {
          return new RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
      };
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      questionList.setLayoutManager(layoutManager);
    }
  }

  private class QuestionAdapter extends BaseAdapter2<FeedbackData.QuestionList> {

    public QuestionAdapter(Context context, List<FeedbackData.QuestionList> list) {
      super(context, R.layout.item_feedback_question, list);

    }

    @Override
    public void bindItemData(BaseViewHolder holder, FeedbackData.QuestionList data, int position) {
      // 试题题号
      if (position < 9) {
        holder.setText(R.id.tv_num, "0" + (position + 1));
      } else {
        holder.setText(R.id.tv_num, (position + 1) + "");
      }
      // 大题显示
      holder.setText(R.id.tv_basetype, String.format(getContext().getString(R.string.feedback_base_type), data.getBigQuestionIndex()));
      // 小题和空无数据时，隐藏该条目
      if (
        (TextUtils.isEmpty(data.getSmallQuestionIndex()) || "0".equals(data.getSmallQuestionIndex())) &&
          (TextUtils.isEmpty(data.getSpaceIndex()) || "0".equals(data.getSpaceIndex()))) {
        holder.setVisibility(R.id.tv_subtype, View.GONE);
      } else {
        // 小题或空有数据时，拼接小题或空标题
        holder.setVisibility(R.id.tv_subtype, View.VISIBLE);
        // 一题多问或一题多空拼接
        String smallQuestionIdex = data.getSmallQuestionIndex();
        String spaceIndex = data.getSpaceIndex();
        // This point is reached only when at least one index is set (non-empty and not "0"). This
        // case covers an empty space index, or a space index of "0" with a set small index, and
        // shows only the small index through feedback_space_type.
        if (TextUtils.isEmpty(spaceIndex) || ("0".equals(spaceIndex) && !TextUtils.isEmpty(smallQuestionIdex) && !"0".equals(smallQuestionIdex))) {
          holder.setText(R.id.tv_subtype, String.format(getContext().getString(R.string.feedback_space_type), smallQuestionIdex));
        } else if (!TextUtils.isEmpty(smallQuestionIdex) && ("0".equals(smallQuestionIdex) == false || TextUtils.isEmpty(spaceIndex) || "0".equals(spaceIndex))) {
          StringBuffer textbuff = new StringBuffer();
          textbuff.append("(");
          textbuff.append( String.format(getContext().getString(R.string.feedback_small_type), smallQuestionIdex));
          textbuff.append("-");
          if(spaceIndex.contains(",")){
            for(String space:spaceIndex.split(",")){
              textbuff.append( String.format(getContext().getString(R.string.feedback_space_type2), space));
              textbuff.append("、");
            }
            // Each label is followed by "、", so the last character is removed to drop the trailing
            // separator.
            textbuff.delete(textbuff.length()-1,textbuff.length());
          }else{
            textbuff.append(String.format(getContext().getString(R.string.feedback_space_type2), spaceIndex));
          }
          textbuff.append(")");
          holder.setText(R.id.tv_subtype, textbuff.toString());

        } else {
          // What remains is a set space index with an empty or "0" small index, so only the space
          // labels are shown inside parentheses.
          StringBuffer textbuff = new StringBuffer();
          textbuff.append("(");
          if(spaceIndex.contains(",")){
            for(String space:spaceIndex.split(",")){
              textbuff.append( String.format(getContext().getString(R.string.feedback_space_type2), space));
              textbuff.append("、");
            }
            textbuff.delete(textbuff.length()-1,textbuff.length());
          }else{
            textbuff.append(String.format(getContext().getString(R.string.feedback_space_type2), spaceIndex));
          }
          textbuff.append(")");
          holder.setText(R.id.tv_subtype, textbuff.toString());

        }

      }
    }

    /**
     * Question rows have no click handling.
     */
    @Override
    public void bindItemView(BaseViewHolder holder, FeedbackData.QuestionList data, int position) {
    }
  }

}
