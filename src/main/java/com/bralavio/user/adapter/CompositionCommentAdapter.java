/*
 * Shows writing-comment choices as an outer list of modules, where a module of type 0 is a plain
 * title row and any other type is an expandable category row. A category row flattens its comment
 * levels into header and comment entries, shows them in a nested RecyclerView driven by
 * CompositionCommentAdapter2, and counts the comments already marked selected. When the nested
 * adapter reports a new selection, this adapter updates the row's count label and forwards the
 * selected comments with the module's names to the activity listener set through setCallback. Each
 * module's expanded state lives on the module itself, so it is restored when a row is rebound.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PCompCommentActivity;
import com.bralavio.user.Parent.Data.CallBackCompsData;
import com.bralavio.user.Parent.Data.CompositionCommentData;
import com.bralavio.user.Parent.Data.CompositionData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class CompositionCommentAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * TYPE_ITEM is used for title rows and TYPE_CATEGORY for expandable module rows;
     * onCreateViewHolder picks the layout from these values.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_CATEGORY = 2;
    private Context context;
    private CompositionCommentAdapter2 commentAdapter;
    private List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean> modules;
    /**
     * Overwritten on every category bind and on every selection callback, so it holds only the
     * count most recently computed for any row.
     */
    private int selectedCount = 0;
    private String excellentLevel = "优";
    private String mediumLevel = "中";
    private String poorLevel = "差";
    private String logTag = "LineCompositionCommentAdapter";
    private PCompCommentActivity.ItemSelectListener callback;
    /**
     * Replaced by a new object for each selection result, so a listener never receives an object
     * that later changes.
     */
    private CallBackCompsData callbackData = new CallBackCompsData();

    public CompositionCommentAdapter(Context context, List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean> moduleList) {
        this.context = context;
        modules = moduleList;
    }


    /**
     * Flattens levels into one list: for each level, a header entry (type 0, level set, no
     * comment) followed by one type 1 entry per comment. Two levels with 2 and 0 comments give
     * header, comment, comment, header, that is 4 entries. Null or empty input returns null, not
     * an empty list.
     */
    private List<CompositionCommentData> buildCommentItems(List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean> list) {

        if (list == null || list.size() <= 0)
            return null;
        List<CompositionCommentData> listBeans = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean levelListBean = list.get(i);
            String level = levelListBean.getLevel();
            CompositionCommentData levelLabel = new CompositionCommentData();
            levelLabel.setLevel(levelListBean.getLevel());
            // Type 0 marks a level header row in the nested list; it carries no comment object.
            levelLabel.setType(0);
            levelLabel.setCompositionComment(null);
            listBeans.add(levelLabel);
            if (levelListBean.getCompositionCommentList() != null && levelListBean.getCompositionCommentList().size() > 0) {
                for (int j = 0; j < levelListBean.getCompositionCommentList().size(); j++) {
                    CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean.CompositionCommentListBean item = levelListBean.getCompositionCommentList().get(j);
                    CompositionCommentData commentItem = new CompositionCommentData();
                    // Type 1 marks a selectable comment, tagged with its level's name so it can be
                    // grouped after filtering.
                    commentItem.setType(1);
                    commentItem.setLevel(level);
                    commentItem.setCompositionComment(item);
                    listBeans.add(commentItem);
                }
            }
        }
        return listBeans;
    }

    /**
     * Keeps only entries whose comment has selected == 1. Header entries have no comment and are
     * never kept. Null or empty input returns null, while a list with nothing selected returns an
     * empty list.
     */
    private List<CompositionCommentData> filterSelectedComments(List<CompositionCommentData> list) {
        List<CompositionCommentData> localList = new ArrayList<>();
        if (list == null || list.size() <= 0)
            return null;
        for (int i = 0; i < list.size(); i++) {
            CompositionCommentData commentData = list.get(i);
            if (commentData != null && commentData.getCompositionComment() != null && commentData.getCompositionComment().getSelected() == 1) {
                localList.add(commentData);
            }
        }
        return localList;
    }

    /**
     * Counts comments with selected == 1, but only inside levels whose name equals one of the
     * three level strings; levels with any other name add nothing. An excellent level with 2
     * selected plus a poor level with 1 selected gives 3. The three branches differ only in their
     * log text.
     */
    private int countSelectedComments(List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean> list) {
        int count = 0;
        if (list == null || list.size() <= 0)
            return count;
        for (int i = 0; i < list.size(); i++) {
            CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean levelListBean = list.get(i);
            if (levelListBean != null && excellentLevel.equals(levelListBean.getLevel()) &&
                    levelListBean.getCompositionCommentList() != null && levelListBean.getCompositionCommentList().size() > 0) {
                for (int index = 0; index < levelListBean.getCompositionCommentList().size(); index++) {
                    CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean.CompositionCommentListBean item
                            = levelListBean.getCompositionCommentList().get(index);
                    if (item != null && item.getSelected() == 1) {
                        count = count + 1;
                        LogUtils.log(logTag, "选中条数=" + count + ",好评内容=" + item.getCompositionComment());
                    }
                }
            } else if (levelListBean != null && mediumLevel.equals(levelListBean.getLevel()) &&
                    levelListBean.getCompositionCommentList() != null && levelListBean.getCompositionCommentList().size() > 0) {
                for (int index = 0; index < levelListBean.getCompositionCommentList().size(); index++) {
                    CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean.CompositionCommentListBean item
                            = levelListBean.getCompositionCommentList().get(index);
                    if (item != null && item.getSelected() == 1) {
                        count = count + 1;
                        LogUtils.log(logTag, "选中条数=" + count + ",中评内容=" + item.getCompositionComment());

                    }
                }
            } else if (levelListBean != null && poorLevel.equals(levelListBean.getLevel()) &&
                    levelListBean.getCompositionCommentList() != null && levelListBean.getCompositionCommentList().size() > 0) {
                for (int index = 0; index < levelListBean.getCompositionCommentList().size(); index++) {
                    CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean.CompositionCommentListBean item
                            = levelListBean.getCompositionCommentList().get(index);
                    if (item != null && item.getSelected() == 1) {
                        count = count + 1;
                        LogUtils.log(logTag, "选中条数=" + count + ",差评内容=" + item.getCompositionComment());
                    }
                }
            }
        }
        return count;
    }

    @Override
    public int getItemCount() {
        // A null module list shows no rows.
        return modules == null ? 0 : modules.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_CATEGORY;
        // Module type 0 maps to TYPE_ITEM (title layout); every other type value maps to
        // TYPE_CATEGORY.
        if (modules.get(position).getType() == 0) {
            viewType = TYPE_ITEM;
        } else {
            viewType = TYPE_CATEGORY;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean module = modules.get(position);
        bindChooseClick(holder, module, position);
        bindModule(holder, module, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Title rows use item_composition_comment_title; category rows use
        // item_composition_comment, which holds the nested list and expand controls.
        View view;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_composition_comment_title, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_composition_comment, parent, false);
        }
        return new BaseViewHolder(view);
    }


    /**
     * Must be set before any comment can be selected, because the selection handler calls this
     * listener without checking it.
     */
    public void setCallback(PCompCommentActivity.ItemSelectListener callback) {
        this.callback = callback;
    }

    public void bindModule(final BaseViewHolder holder, final CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean module, int position) {

        // Each text is set on both branches, including the empty string, so a reused holder never
        // keeps text from another module.
        if (module != null) {
            if (getItemViewType(position) == TYPE_CATEGORY) {
                String typeName = module.getCompositionCommentModule();
                if (!TextUtils.isEmpty(typeName)) {
                    holder.setText(R.id.moduleNameTv, typeName);
                } else {
                    holder.setText(R.id.moduleNameTv, "");
                }
                List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean> commentLevelList = module.getCompositionCommentLevelList();

                // A count of zero leaves the count label empty; any other count shows it as
                // "已选中N条".
                selectedCount = countSelectedComments(commentLevelList);
                if (selectedCount <= 0) {
                    holder.setText(R.id.chooseCountTv, "");
                } else {
                    holder.setText(R.id.chooseCountTv, "已选中" + selectedCount + "条");

                }

                // A new layout manager and nested adapter are made on every bind, so the
                // commentAdapter field refers only to the latest category row bound.
                List<CompositionCommentData> commentList = buildCommentItems(commentLevelList);
                RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.detailRecyclerView);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                // Forwards the selected comments of this module to the activity callback
                CompositionCommentAdapter.Callback listener = new Callback() {
                    @Override
                    public void onResult(Object result) {
                        LogUtils.log(logTag, "callback success" + result);
                        // The callback is used raw, so the result arrives as Object and is cast to
                        // the comment-entry list; a null or empty list gives a count of 0.
                        List<CompositionCommentData> localList = (List<CompositionCommentData>) result;
                        int count = 0;
                        if (localList != null && localList.size() > 0) {
                            count = localList.size();
                        }
                        updateSelectedCount(holder, count);
                        // The payload carries the selected entries together with the module and
                        // type names, so the activity can tell which module the selection came
                        // from.
                        callbackData = new CallBackCompsData();
                        callbackData.setCommentDatas(localList);
                        callbackData.setCompositionCommentModule(module.getCompositionCommentModule());
                        callbackData.setTypeName(module.getTypeName());
                        callback.onItemSelected(callbackData);
                    }
                };
                commentAdapter = new CompositionCommentAdapter2(context, commentList);
                commentAdapter.setListener(listener);
                recyclerView.setAdapter(commentAdapter);
                // Hands the nested adapter the entries already marked selected, which lets it
                // start from the existing selection.
                List<CompositionCommentData> dataList = filterSelectedComments(commentList);
                commentAdapter.setComments(dataList);
            } else if (getItemViewType(position) == TYPE_ITEM) {
                String title = module.getTypeName();
                if (!TextUtils.isEmpty(title)) {
                    holder.setText(R.id.title, title);
                } else {
                    holder.setText(R.id.title, "");
                }
            }
        }
    }

    public void bindChooseClick(final BaseViewHolder holder, final CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean module, int position) {
        // Only category rows can expand. Icon and list visibility are first restored from
        // module.isChoose(), then the click flips that flag and updates the same two views, so the
        // state survives row reuse.
        if (getItemViewType(position) == TYPE_CATEGORY) {
            holder.setImageResource(R.id.expandIcon, module.isChoose() ? R.drawable.ic_expand_less_black_24dp : R.drawable.ic_expand_more_black_24dp);
            holder.setVisibility(R.id.detailRecyclerView, module.isChoose() ? View.VISIBLE : View.GONE);
            holder.setViewClickListener(R.id.expandedLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!module.isChoose()) {
                        module.setChoose(true);
                        holder.setImageResource(R.id.expandIcon, R.drawable.ic_expand_less_black_24dp);
                        holder.setVisibility(R.id.detailRecyclerView, View.VISIBLE);
                    } else {
                        module.setChoose(false);
                        holder.setImageResource(R.id.expandIcon, R.drawable.ic_expand_more_black_24dp);
                        holder.setVisibility(R.id.detailRecyclerView, View.GONE);
                    }
                }
            });
        }

    }

    /**
     * Unlike bindModule, a count of zero still shows the label, as "已选中0条".
     */
    public void updateSelectedCount(final BaseViewHolder holder, int count) {
        selectedCount = count;
        LogUtils.log(logTag, "选中条数=" + selectedCount);
        holder.setText(R.id.chooseCountTv, "已选中" + selectedCount + "条");
    }


    /**
     * A single-method result callback; the nested adapter reports selections through it.
     */
    public interface Callback<T> {

        void onResult(T result);

    }

}
