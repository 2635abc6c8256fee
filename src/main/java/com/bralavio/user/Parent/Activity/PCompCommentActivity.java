/*
 * Shows a list of composition comment rows, either restored from an intent extra or fetched from
 * the server, and lets the user pick comments from it. Server data is flattened into optional
 * type-header rows followed by one row per comment module. Each row selection comes back from the
 * adapter through ItemSelectListener and is merged by updateSelectedData into mCommentLiseDatas,
 * which keeps one entry per module, or per module and type. On the toolbar save action, at least
 * three non-conflicting entries are required before the chosen comment beans and the shown rows
 * are returned as result extras. onCreate creates both lists before initViews builds the adapter,
 * and only then loads data.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.bralavio.user.R;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.CallBackCompsData;
import com.bralavio.user.Parent.Data.CompositionCommentData;
import com.bralavio.user.Parent.Data.CompositionData;
import com.bralavio.user.Utils.AppUtil;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.LogUtils;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.adapter.CompositionCommentAdapter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作文评语选择
 */

public class PCompCommentActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayout emptyLayout;
    /**
     * Flattened rows shown by the recycler view; filled in place with clear and addAll, so it
     * stays the same object that initViews hands to the adapter.
     */
    private List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean> moduleList;
    private Context context;
    private CompositionCommentAdapter adapter;
    /**
     * Passed to setResult as the result code, not used to start another activity.
     */
    private int requestCode=13;
    /**
     * Overwritten in loadData by the intent extra, which leaves it null when the caller did not
     * supply one.
     */
    private String grade = "";//年级  map key = grade
    private String subject = "";//科目map key = subject
    private String homeworkPictureId = "";
    private CommenToolBar toolBar;
    /**
     * Current selections: one CallBackCompsData per module, or per module and type name,
     * maintained by updateSelectedData and validated by saveSelectedComments.
     */
    private List<CallBackCompsData> mCommentLiseDatas;
    /**
     * Starts empty but is replaced in saveSelectedComments by the result of collectComments just
     * before it is put into the result intent.
     */
    private List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean.CompositionCommentListBean> mSeletedList = new ArrayList<>();
    private Dialog dialog;
    private String tag = "PCompCommentActivity";
    /**
     * Kept so that onDestroy can cancel the comment request if it is still running.
     */
    private Disposable compDisposable;

    /**
     * Overwritten in loadData by the intent extra, which is null when the caller passed nothing,
     * so every later use checks for null first.
     */
    private List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean> mBackCompsDataList = new ArrayList<>();

    /**
     * Both lists are created before initViews because the adapter is constructed with moduleList.
     * loadData runs after that so rows can be shown at once, and the toolbar listener is bound
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_p);
        context = this;
        moduleList =new ArrayList<>();
        mCommentLiseDatas=new ArrayList<>();

        initViews();

        loadData();

        bindToolbarListeners();
    }

    /**
     * Disposing the pending request first stops its callbacks from reaching dismissLoading, toasts
     * or views of an activity that is going away.
     */
    @Override
    protected void onDestroy() {
        if (compDisposable != null && !compDisposable.isDisposed()) {
            compDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Sets up a vertical, non-reversed list whose adapter is built on moduleList, which loadData
     * or bindCompositionData later fill.
     */
    private void initViews() {
        toolBar = findViewById(R.id.toolbar);
        emptyLayout = findViewById(R.id.empty);
        recyclerView = findViewById(R.id.rv_composition);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        adapter =new CompositionCommentAdapter(PCompCommentActivity.this,moduleList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the grade, subject, picture id and previously returned rows from the intent. Non-empty
     * saved rows are shown directly without a network call. Otherwise fetchCompositionContent
     * loads them from the server.
     */
    private void loadData() {
        grade = getIntent().getStringExtra("grade");
        subject = getIntent().getStringExtra("subject");
        homeworkPictureId = getIntent().getStringExtra("homeworkPictureId");
        //上次保存的数据
        mBackCompsDataList= (List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean>) getIntent().getSerializableExtra("mBackCompsDataList");

        // The saved rows are the list this activity returned earlier as "mBackCompsDataList" from
        // saveSelectedComments.
        LogUtils.log(tag ,"上次保存的数据=" + mBackCompsDataList);

        if (null != mBackCompsDataList && mBackCompsDataList.size() > 0) {
            LogUtils.log(tag ,"加载本地保存数据");

            // Restored rows are copied into moduleList instead of assigning the extra, keeping the
            // list object built into the adapter.
            moduleList.clear();
            moduleList.addAll(mBackCompsDataList);

            if (null != moduleList && moduleList.size() > 0) {
                // Same listener as in bindCompositionData: each selection reported by the adapter
                // is routed into updateSelectedData.
                ItemSelectListener itemSelectListener = new ItemSelectListener<CallBackCompsData>() {
                    @Override
                    public void onItemSelected(CallBackCompsData mCallBackCompsData) {
                        //获取单个条目评语数据
                        LogUtils.log(tag ,"mSelectedData=" + mCallBackCompsData);
                        //更新选中数据
                        updateSelectedData(mCallBackCompsData);
                    }
                };
                adapter.setCallback(itemSelectListener);

                adapter.notifyDataSetChanged();

                //空屏幕显示不显示
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            LogUtils.log(tag ,"加载后台数据");

            // Only reached when the extra is null or empty. The three values may be null here if
            // the intent lacked them, and are sent as given.
            fetchCompositionContent(grade, subject, homeworkPictureId);
        }
    }

    /**
     * The toolbar's right-hand action is the only path to saveSelectedComments and to finishing
     * with a result.
     */
    private void bindToolbarListeners() {
        //点击保存
        toolBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设置评语
                LogUtils.log(tag ,"点击保存");
                saveSelectedComments();
            }
        });
    }

    /*
        * 当选定第一个类型后，其它类型都不能再次选定
        */
    private boolean hasConflictingType(CallBackCompsData selectedData, int currentIndex) {

        // Only entries before currentIndex are compared, so the first entry of a module always
        // counts and later ones with a different type conflict. For example, with [module M1 type
        // T1, module M1 type T2], index 0 gives false and index 1 gives true. A selection with an
        // empty module or empty type name never conflicts.
        for (int i = 0; i < currentIndex; i++) {
            CallBackCompsData previousSelected = mCommentLiseDatas.get(i);
            // 维度相同 类型不同时  显示提示
            if (!TextUtils.isEmpty(selectedData.getCompositionCommentModule()) && selectedData.getCompositionCommentModule().equals(previousSelected.getCompositionCommentModule())) {
                if (!TextUtils.isEmpty(selectedData.getTypeName())) {
                    if (!selectedData.getTypeName().equals(previousSelected.getTypeName())) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * 获取单个条目评语数据
     * 并更新选择的数据
     * 更新或添加选定的数据
     * 如果当前选定的项的评语内容是空
     * - 说明需要清除之前存在的同维度的评语数据
     *
     * @param subCompositionData 当前选择的子评语数据
     */
    private void updateSelectedData(CallBackCompsData subCompositionData) {

        // Merges one row's selection into mCommentLiseDatas. A non-empty comment list replaces the
        // matching entry or is appended. An empty comment list removes the matching entry. A null
        // selection or a null comment list changes nothing.
        LogUtils.log(tag ,"mSelectedData=" + subCompositionData);

        if (null != subCompositionData) {
            //评语内容
            List<CompositionCommentData> mCommentDataList = subCompositionData.getCommentDatas();

            // Matching rule: an existing entry with a type name matches only on equal module and
            // equal type name. An entry without a type name matches on module alone. Only the
            // first match is replaced, and the method returns at once.
            if (null != mCommentDataList && mCommentDataList.size() > 0) {
                //评语内容不为空 才能更新
                // 检查是否存在相同维度的选定数据，如果存在则进行替换
                if (null != mCommentLiseDatas && mCommentLiseDatas.size() > 0) {
                    // For example, if the list holds [M1/T1] and M1/T2 arrives, the type names
                    // differ, so it is appended, giving two entries for module M1.
                    // hasConflictingType later stops the second one from counting.
                    for (int i = 0; i < mCommentLiseDatas.size(); i++) {
                        CallBackCompsData rData = mCommentLiseDatas.get(i);

                        //如果当前类型不是空的
                        if (!TextUtils.isEmpty(rData.getTypeName())) {
                            //类型名称相同，维度相同 更新
                            if (rData != null
                                    && !TextUtils.isEmpty(rData.getCompositionCommentModule())
                                    && rData.getCompositionCommentModule().equals(subCompositionData.getCompositionCommentModule())
                                    && !TextUtils.isEmpty(rData.getTypeName())
                                    && rData.getTypeName().equals(subCompositionData.getTypeName())

                                    ) {
                                LogUtils.log(tag ,"具有，则更新此维度数据");
                                LogUtils.log(tag ,"mBackCompsDataList.size=" + mCommentLiseDatas);

                                mCommentLiseDatas.set(i, subCompositionData);
                                return;
                            }

                        } else {
                            //类型名称为空，维度相同 更新
                            if (rData != null && !TextUtils.isEmpty(rData.getCompositionCommentModule()) && rData.getCompositionCommentModule().equals(subCompositionData.getCompositionCommentModule())) {
                                LogUtils.log(tag ,"具有，则更新此维度数据");
                                LogUtils.log(tag ,"mBackCompsDataList.size=" + mCommentLiseDatas);

                                // The entry has no type name, as with rows from a single-group
                                // response, so the module alone decides the match and the old
                                // selection of that module is replaced.
                                mCommentLiseDatas.set(i, subCompositionData);
                                return;
                            }
                        }
                    }
                    //不具备，则添加此维度数据
                    mCommentLiseDatas.add(subCompositionData);
                } else {
                    // First selection: nothing to compare against, so it is simply appended.
                    mCommentLiseDatas.add(subCompositionData);

                }
            } else if (null != mCommentDataList && mCommentDataList.size() <= 0) {
                //评语内容
                // 如果当前选定的项的评语内容是空，说明需要清除之前存在的同维度的评语数据
                if (null != mCommentLiseDatas && mCommentLiseDatas.size() > 0) {
                    // Scans from the end so that removing index i never shifts an entry not yet
                    // visited. The matching rules are the same as for replacement, and only the
                    // last matching entry is removed.
                    for (int i = mCommentLiseDatas.size() - 1; i >= 0; i--) {
                        CallBackCompsData rData = mCommentLiseDatas.get(i);

                        if (!TextUtils.isEmpty(rData.getTypeName())) {
                            //类型名称相同 维度相同,删除
                            if (rData != null
                                    && !TextUtils.isEmpty(rData.getCompositionCommentModule())
                                    && rData.getCompositionCommentModule().equals(subCompositionData.getCompositionCommentModule())
                                    && !TextUtils.isEmpty(rData.getTypeName())
                                    && rData.getTypeName().equals(subCompositionData.getTypeName())
                                    ) {
                                //具备，则删除数据
                                LogUtils.log(tag ,"具有，删除该维度数据");
                                LogUtils.log(tag ,"mBackCompsDataList.size=" + mCommentLiseDatas);
                                // Clearing a row's comments drops its selection, lowering the
                                // count that saveSelectedComments checks.
                                mCommentLiseDatas.remove(i);
                                return;
                            }
                        } else {
                            //维度相同,删除
                            if (rData != null
                                    && !TextUtils.isEmpty(rData.getCompositionCommentModule())
                                    && rData.getCompositionCommentModule().equals(subCompositionData.getCompositionCommentModule())
                                    ) {
                                //具备，则删除数据
                                LogUtils.log(tag ,"具有，删除该维度数据");
                                LogUtils.log(tag ,"mBackCompsDataList.size=" + mCommentLiseDatas);
                                mCommentLiseDatas.remove(i);
                                return;
                            }
                        }
                    }
                }
            }
        }

        // Reached after a removal found no match, when the comment list was null, or when the
        // selection itself was null. Replacements, appends after a match and removals all return
        // earlier.
        LogUtils.log(tag ,"mBackCompsDataList.size=" + mCommentLiseDatas);

    }

    /**
     * 绑定接口返回的评语数据
     *
     * @param response
     */
    private void bindCompositionData(ApiResponse response) {
        // Parses the response data with the inherited gson into CompositionData, then rebuilds
        // moduleList. A null response, null data or null parse result leaves the screen unchanged.
        if (null != response && null != response.getData()) {
            CompositionData compositionData = gson.fromJson(response.getData(), CompositionData.class);
            if (null != compositionData) {
                // Cleared before rebuilding so rows from an earlier load are not kept alongside
                // the new ones.
                moduleList.clear();//清空数据
                List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean> sModuleList = new ArrayList<>();

                if (null != compositionData.getCompositionCommentTypeList() && compositionData.getCompositionCommentTypeList().size() > 0) {
                    // With two or more type groups, each group adds a header row (type 0, its type
                    // name, empty module, no levels) followed by its module rows (type 1). For
                    // example, groups with 3 and 2 modules give 2 + 3 + 2 = 7 rows.
                    if (compositionData.getCompositionCommentTypeList().size() > 1) {
                        //如果大于一组数据
                        for (int i = 0; i < compositionData.getCompositionCommentTypeList().size(); i++) {

                            CompositionData.CompositionCommentTypeListBean rmodel = compositionData.getCompositionCommentTypeList().get(i);

                            //自定义一个类型数据
                            CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean model = new CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean();

                            // Header rows carry no level list, so they have no comments of their
                            // own to select.
                            model.setType(0);
                            model.setChoose(false);//是否选中
                            model.setTypeName(rmodel.getTypeName());//选择类型名称
                            model.setCompositionCommentModule("");
                            model.setCompositionCommentLevelList(null);

                            sModuleList.add(model);

                            // Each non-null module becomes a fresh type-1 row that copies the
                            // module's level list and name and tags it with the group's type name.
                            // Null modules are skipped.
                            if (null != rmodel.getCompositionCommentModuleList() && rmodel.getCompositionCommentModuleList().size() > 0) {
                                //单组数据
                                for (int j = 0; j < rmodel.getCompositionCommentModuleList().size(); j++) {

                                    CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean rModuleModel = rmodel.getCompositionCommentModuleList().get(j);

                                    if (null != rModuleModel) {
                                        //自定义一个类型数据
                                        CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean cModel = new CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean();
                                        cModel.setCompositionCommentLevelList(rModuleModel.getCompositionCommentLevelList());
                                        cModel.setType(1);
                                        cModel.setChoose(false);//是否选中
                                        cModel.setTypeName(rmodel.getTypeName());//选择类型名称
                                        cModel.setCompositionCommentModule(rModuleModel.getCompositionCommentModule());

                                        sModuleList.add(cModel);
                                    }
                                }
                            }
                        }
                    } else {
                        //如果只有一组数据，无需加类型名称
                        //单组数据
                        CompositionData.CompositionCommentTypeListBean rmodel = compositionData.getCompositionCommentTypeList().get(0);

                        // A single group adds no header row. For example, one group with 4 modules
                        // gives exactly 4 type-1 rows, each still carrying the group's type name.
                        if (null != rmodel.getCompositionCommentModuleList() && rmodel.getCompositionCommentModuleList().size() > 0) {
                            //单组数据
                            for (int j = 0; j < rmodel.getCompositionCommentModuleList().size(); j++) {

                                CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean rModuleModel = rmodel.getCompositionCommentModuleList().get(j);

                                if (null != rModuleModel) {
                                    //自定义一个类型数据
                                    CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean cModel = new CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean();
                                    cModel.setCompositionCommentLevelList(rModuleModel.getCompositionCommentLevelList());
                                    cModel.setType(1);
                                    cModel.setChoose(false);//是否选中
                                    cModel.setTypeName(rmodel.getTypeName());//选择类型名称
                                    cModel.setCompositionCommentModule(rModuleModel.getCompositionCommentModule());

                                    sModuleList.add(cModel);
                                }
                            }
                        }
                    }

                    // If every group had no usable modules, moduleList stays empty after this and
                    // neither branch below changes which view is visible.
                    moduleList.addAll(sModuleList);

                    // The callback is set again here because the rows come from the server rather
                    // than from the intent path in loadData.
                    if (null != moduleList && moduleList.size() > 0) {

                        ItemSelectListener itemSelectListener = new ItemSelectListener<CallBackCompsData>() {
                            @Override
                            public void onItemSelected(CallBackCompsData mCallBackCompsData) {
                                //获取单个条目评语数据
                                LogUtils.log(tag ,"mSelectedData=" + mCallBackCompsData);
                                //更新选中数据
                                updateSelectedData(mCallBackCompsData);
                            }
                        };
                        adapter.setCallback(itemSelectListener);

                        adapter.notifyDataSetChanged();

                        //空屏幕显示不显示
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    //空屏幕显示
                    emptyLayout.setVisibility(View.VISIBLE);
                    // Shown when the response has no type groups at all, or a null list of them.
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /*
    * 收集评语数据
    */
    private List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean.CompositionCommentListBean> collectComments(List<CallBackCompsData> mBackCompsDataList) {

        // Flattens every entry's comment data into its CompositionCommentListBean, skipping null
        // entries and null comments and keeping list order.
        List<CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean.CompositionCommentListBean> selectedComments = new ArrayList<>();

        // A null or empty input returns null rather than an empty list. Non-empty input always
        // returns a list, which may itself be empty.
        if (null != mBackCompsDataList && mBackCompsDataList.size() > 0) {
            for (int i = 0; i < mBackCompsDataList.size(); i++) {

                CallBackCompsData rModel = mBackCompsDataList.get(i);
                if (null != rModel) {
                    //评语内容
                    List<CompositionCommentData> mCommentDataList = rModel.getCommentDatas();

                    if (null != mCommentDataList && mCommentDataList.size() > 0) {
                        for (int j = 0; j < mCommentDataList.size(); j++) {
                            CompositionCommentData cModel = mCommentDataList.get(j);

                            if (null != cModel && null != cModel.getCompositionComment()) {
                                CompositionData.CompositionCommentTypeListBean.CompositionCommentModuleListBean.CompositionCommentLevelListBean.CompositionCommentListBean model = cModel.getCompositionComment();
                                selectedComments.add(model);
                            }
                        }
                    }
                }
            }

            return selectedComments;
        } else {
            // saveSelectedComments only calls this when there are at least three entries, so this
            // path is not taken from there.
            return null;
        }


    }

    /**
     * Requires at least three entries, each with non-empty comment data and no conflict with an
     * earlier entry of the same module. Otherwise the same message dialog is shown in both failure
     * branches.
     */
    private void saveSelectedComments() {
            /*
    *此系统必须要从不同维度选择三个数据
    */
        if (null != mCommentLiseDatas && mCommentLiseDatas.size() >= 3) {
            // Counts entries that are distinct by module. For example, [M1/T1, M1/T2, M2, M3]
            // counts 3, since only M1/T2 conflicts, so saving succeeds.
            int selectedCount = 0;
            // 检查是否有三个不同维度的选定数据
            for (int i = 0; i < mCommentLiseDatas.size(); i++) {
                CallBackCompsData selectedData = mCommentLiseDatas.get(i);
                if (null != selectedData) {
                    List<CompositionCommentData> mCommentDataList = selectedData.getCommentDatas();
                    if (null != mCommentDataList && mCommentDataList.size() > 0) {
                        // The entry's own index limits hasConflictingType to earlier entries, so
                        // exactly one entry per module and type choice counts.
                        if (!hasConflictingType(selectedData, i)) {
                            selectedCount++;
                        }
                    }
                }
            }
            LogUtils.log(tag ,"已选不同维度=" + selectedCount);
            // Passing the size check alone is not enough: [M1/T1, M1/T2, M2] has three entries but
            // counts only 2, so the dialog is shown.
            if (selectedCount >= 3) {
                //返回指定维度的评语
                mSeletedList = collectComments(mCommentLiseDatas);
                LogUtils.log(tag ,"mSeletedList=" + mSeletedList);

                Intent intent = new Intent();
                // The selected comment beans are returned under "subCompData". They are cast to
                // Serializable, so the list and its beans must be serializable for the extra to
                // work.
                intent.putExtra("subCompData", (Serializable) mSeletedList);

                // The displayed rows are returned as well, so a caller can pass them back as
                // "mBackCompsDataList" and loadData will skip the network request next time.
                intent.putExtra("mBackCompsDataList", (Serializable) moduleList);
                // requestCode is used here as the result code, so the caller checks for 13 as the
                // result code.
                setResult(requestCode, intent);
                finish();
            } else {
                // The dialog is kept in a field so its own button can dismiss it and clear the
                // reference.
                dialog = DialogUtils.showMessageDialog(context, context.getString(R.string.choice_three_level_default), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
                dialog.show();
            }
        } else {
            // Fewer than three entries in total: same message and dismissal as above.
            dialog = DialogUtils.showMessageDialog(context, context.getString(R.string.choice_three_level_default), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
            dialog.show();
        }

    }

    /**
     * 条目监听事件
     */
    public interface ItemSelectListener<T> {

        /**
         * Called by the adapter with a row's current selection. The activity registers it with the
         * type argument CallBackCompsData.
         */
        void onItemSelected(T data);

    }

    /**
     * 从接口查询作文评语
     */
    private void fetchCompositionContent(String grade, String subject, String homeworkPictureId) {

        // The three values are sent as a JSON body together with the stored user token. Null
        // values from missing intent extras are put in the map as they are.
        Map<String, Object> params = new HashMap<>();
        params.put("grade", grade);
        params.put("subject", subject);
        params.put("homeworkPictureId", homeworkPictureId);
        // Every path out of the subscription, both success and error, calls dismissLoading, so the
        // loading indicator is always closed.
        showLoading("");
        // The subscription is stored in compDisposable, which onDestroy disposes if it is still
        // active.
        compDisposable = RetrofitClient.getInstance().getApiService().findCompositionContent(UserPrefs.getToken(), AppUtil.toJsonBody(params))
                .compose(RetrofitClient.ioToMainSchedulerTransformer())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse data) throws Exception {
                        LogUtils.log(tag ,"findCompositionContent data = " + data);
                        dismissLoading();
                        // Only the status string "success" leads to binding. Any other status
                        // shows the server's message and leaves the list as it was.
                        if ("success".equals(data.getStatus())) {
                            //绑定数据
                            bindCompositionData(data);
                        } else {
                            ToastUtils.showToast(context, data.getMessage());
                        }
                    }
                }, new ErrorConsumer() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The base ErrorConsumer handles the error first, then the loading
                        // indicator is closed and a generic error toast is shown.
                        super.accept(throwable);
                        dismissLoading();
                        ToastUtils.showToast(context, getString(R.string.catch_error_message));

                    }
                });

    }
}
