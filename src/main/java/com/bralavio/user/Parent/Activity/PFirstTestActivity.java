/*
 * Shows a fixed ten-question multiple-choice list built in code and lets the user mark one option
 * per question. The chosen option is kept in the adapter, which redraws it on each bind; the
 * commit button closes the screen without reading or sending any choices.
 */
package com.bralavio.user.Parent.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bralavio.user.R;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.PChoiceData;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.adapter.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class PFirstTestActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private QuestionAdapter adapter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_act_first_test);
        context = this;

        // Closes the screen; overridePendingTransition(0, 0) turns off the exit animation.
        this.findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        this.findViewById(R.id.tv_test_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        recyclerView = this.findViewById(R.id.ry_test_question);
        TextView timer = this.findViewById(R.id.tv_timer);
        recyclerView.addItemDecoration(
                new SpaceItemDecoration(DisplayUtils.dp2px(this, 5.0F)));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        loadQuestions();
    }

    /**
     * Builds ten questions with the same four options; only the number in the title changes.
     */
    private void loadQuestions() {
        PChoiceData data = null;
        List<PChoiceData> questionList = new ArrayList<>();
        for (int i = 1; i < 11; i++) {
            data = new PChoiceData();
            // The title is "0" plus the number, so question 1 starts "01." and question 10 starts
            // "010.".
            data.setTitle("0" + i + ".where is this ancient potry create ?");
            data.setA("A");
            data.setaString("China");
            data.setB("B");
            data.setbString("Japan");
            data.setC("C");
            data.setcString("Korea");
            data.setD("D");
            data.setdString("India");
            questionList.add(data);
        }

        adapter = new QuestionAdapter(context, questionList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    class QuestionAdapter extends BaseAdapter2<PChoiceData> {
        /**
         * Maps each question object to the view id of its chosen option; identity keys keep every
         * question separate whatever PChoiceData's equals does.
         */
        private final Map<PChoiceData, Integer> selected = new IdentityHashMap<>();

        public QuestionAdapter(Context context, List<PChoiceData> data) {
            super(context, R.layout.p_item_test, data);
        }

        /**
         * Puts all four option backgrounds back to the unselected drawable.
         */
        private void resetOptions(BaseViewHolder holder) {
            holder.setBackgroundRes(R.id.tv_a, R.drawable.p_home_bg);
            holder.setBackgroundRes(R.id.tv_b, R.drawable.p_home_bg);
            holder.setBackgroundRes(R.id.tv_c, R.drawable.p_home_bg);
            holder.setBackgroundRes(R.id.tv_d, R.drawable.p_home_bg);
        }

        @Override
        public void bindItemData(BaseViewHolder holder, PChoiceData item, int position) {
            holder.setText(R.id.tv_title, item.getTitle());
            holder.setText(R.id.tv_a, item.getA());
            holder.setText(R.id.tv_a_option, item.getaString());
            holder.setText(R.id.tv_b, item.getB());
            holder.setText(R.id.tv_b_option, item.getbString());
            holder.setText(R.id.tv_c, item.getC());
            holder.setText(R.id.tv_c_option, item.getcString());
            holder.setText(R.id.tv_d, item.getD());
            holder.setText(R.id.tv_d_option, item.getdString());
            // Resetting before applying the stored choice stops a reused holder from keeping
            // another question's highlight.
            resetOptions(holder);
            // The stored value is the view id of an option, so it can be passed straight to
            // setBackgroundRes; no entry means nothing is highlighted.
            Integer choice = selected.get(item);
            if (choice != null) {
                holder.setBackgroundRes(choice, R.drawable.p_bg_bt_ok);
            }
        }

        @Override
        public void bindItemView(BaseViewHolder holder, final PChoiceData item, int position) {
            // The chosen option is kept in the adapter. Nothing is written back to
            // PChoiceData.
            holder.setViewClickListener(R.id.tv_a, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing all four first leaves one option highlighted, and the put replaces
                    // any earlier choice for this question.
                    resetOptions(holder);
                    holder.setBackgroundRes(R.id.tv_a, R.drawable.p_bg_bt_ok);
                    selected.put(item, R.id.tv_a);
                }
            });
            holder.setViewClickListener(R.id.tv_b, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetOptions(holder);
                    holder.setBackgroundRes(R.id.tv_b, R.drawable.p_bg_bt_ok);
                    selected.put(item, R.id.tv_b);
                }
            });
            holder.setViewClickListener(R.id.tv_c, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetOptions(holder);
                    holder.setBackgroundRes(R.id.tv_c, R.drawable.p_bg_bt_ok);
                    selected.put(item, R.id.tv_c);
                }
            });
            holder.setViewClickListener(R.id.tv_d, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetOptions(holder);
                    holder.setBackgroundRes(R.id.tv_d, R.drawable.p_bg_bt_ok);
                    selected.put(item, R.id.tv_d);
                }
            });
        }
    }
}
