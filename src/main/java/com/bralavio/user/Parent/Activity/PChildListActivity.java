/*
 * Shows the parent's children, marks the one currently chosen, and lets the parent switch the
 * active child or open a child's details. The list is fetched with getUserInfo on each onResume
 * and whenever an EventBus event numbered 7001 arrives; parsed PChildInfo objects fill childList,
 * which is handed to the RecyclerView adapter. The chosen child is identified by the VIP id kept
 * in UserPrefs: loading marks the matching entry, and the switch dialog writes a new id and
 * related flags back to UserPrefs and moves the selection mark. Tapping a child opens
 * PChildInfoActivity for the main child and PMinorChildActivity otherwise.
 */
package com.bralavio.user.Parent.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseActivity;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.Data.BaseEvent;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Data.PChildInfo;
import com.bralavio.user.Parent.Data.PUserInfo;
import com.bralavio.user.R;
import com.bralavio.user.SSApplication;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.UserPrefs;
import com.bralavio.user.Utils.log.Logger;
import com.bralavio.user.View.CommenToolBar;
import com.bralavio.user.View.GifView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * desc   : 孩子列表
 */

public class PChildListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private List<PChildInfo> childList;
    private Context context;
    private String logTag="PChildListActivity";
    /**
     * Value of a Handler message's what field that makes this screen finish.
     */
    private int finishCode=101010;
    /**
     * Request code for the child detail screens; onActivityResult only logs it, and the list
     * refresh comes from onResume instead.
     */
    private int requestCode=12;
    private ChildAdapter adapter;
    /**
     * Set once any loaded child reports getIsMain true; nothing here resets it to false, so it
     * stays true across later reloads.
     */
    private boolean hasMainChild=false;
    private RelativeLayout loadingLayout;
    private GifView loadingView;
    private ScrollView scrollView;
    private Dialog switchDialog;
    private LinearLayout emptyLayout;
    private TextView addChildText;


    /**
     * This runs on every onResume and on event 7001, so the list refreshes after returning from
     * the add or edit screens. childList is cleared whenever the server returns an array, even
     * an empty one; an absent array keeps the previous entries, and the size check below then
     * still shows them.
     */
    private void loadChildList(){
        RetrofitClient.getInstance().getApiService().getUserInfo(UserPrefs.getToken()).compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse result) throws Exception {
                loadingLayout.setVisibility(View.GONE);

                // getData is parsed as a PUserInfo, and each entry of its child list element is
                // then re-parsed on its own into a PChildInfo.
                PUserInfo userInfo=gson.fromJson(result.getData(), PUserInfo.class);
                JsonElement jsonElement= userInfo.getChildList();
                if(jsonElement!=null&&jsonElement.isJsonArray()){
                    JsonArray jsonArray= jsonElement.getAsJsonArray();
                    childList.clear();
                    if(jsonArray!=null&&jsonArray.size()>0){
                        for(int i=0;i<jsonArray.size();i++){
                            PChildInfo pcinfo= gson.fromJson(jsonArray.get(i).toString(), PChildInfo.class);
                            if(!hasMainChild&&pcinfo.getIsMain()){
                                hasMainChild=true;
                            }
                            Logger.info(logTag,"pcinfo:"+pcinfo.toString());
                            childList.add(pcinfo);
                        }
                    }
                    if(childList.size()>0){
                        // With no stored VIP id, the first child becomes the active one: its VIP
                        // id, the application's current child and a child id taken from
                        // getQrCodeImg are saved. A stored id is left alone even if it matches no
                        // child in this list.
                        if(TextUtils.isEmpty( UserPrefs.getVipId())){
                            UserPrefs.setVipId(childList.get(0).getVipId());
                            SSApplication.setCurrentChild(childList.get(0));
                            UserPrefs.setChildId(childList.get(0).getQrCodeImg());
                        }
                        scrollView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        // Marks only the first child whose VIP id equals the stored one; if none
                        // matches, no row shows as selected. Entries are fresh objects from this
                        // parse, so earlier marks are not carried over.
                        for(int i=0;i<childList.size();i++){//选中当前孩子
                            if(UserPrefs.getVipId().equals(childList.get(i).getVipId())){
                                childList.get(i).setSelect(true);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        scrollView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        },new ErrorConsumer(){
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Hide the loading overlay before the shared error handling so a failed request
                // does not leave the screen covered.
                loadingLayout.setVisibility(View.GONE);
                super.accept(throwable);
            }
        });
    }
    private void initViews(){
        loadingLayout=(RelativeLayout) findViewById(R.id.loading_layout);
        loadingView=(GifView) findViewById(R.id.loading_view);
        recyclerView=(RecyclerView) findViewById(R.id.recycler_view);
        CommenToolBar mToolBar = (CommenToolBar) findViewById(R.id.child_list_toolbar);
        scrollView=(ScrollView) findViewById(R.id.scroll_view);
        emptyLayout=(LinearLayout) findViewById(R.id.empty_layout);
        addChildText = (TextView) findViewById(R.id.add_child_text);
        LinearLayout accountSecurity = (LinearLayout) findViewById(R.id.account_security);
        loadingView.setImageResource(R.drawable.loading);
        // Paired with the unregister in onDestroy; events posted before this point are not
        // received.
        EventBus.getDefault().register(this);

        childList=new ArrayList<>();
        // Finishes this screen when it receives a message whose what equals finishCode.
        final Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==finishCode){
                    finish();
                }
            }
        };


        // childList is handed to the adapter here; loadChildList later clears and refills
        // childList and then calls notifyDataSetChanged.
        adapter=new ChildAdapter(childList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.add_child).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with startActivity rather than for a result; a newly added child appears
                // through the reload in onResume.
                Intent intent=new Intent(context, PAddChildActivity.class);
                startActivity(intent);
            }
        });
        addChildText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,PAddChildActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.account_security).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改密码
                Intent changeIntent=new Intent(context,PSetChildPasswordActivity.class);
                startActivity(changeIntent);
            }
        });

    }

    /**
     * Binds each PChildInfo row: bindItemData sets the picture, name and selected styling, and
     * bindItemView attaches click handlers that capture the row's item and position.
     */
    class ChildAdapter extends BaseAdapter2<PChildInfo> {

        public ChildAdapter(List<PChildInfo> mData) {
            super(context, R.layout.item_child, mData);
        }

        @Override
        public void bindItemData(BaseViewHolder mHolder, final PChildInfo item, final int position) {
            mHolder.setImageUrl(R.id.img_icon,item.getImgUrl());
            mHolder.setText(R.id.demo_text,item.getChildName());

            // Selected rows get the highlighted background, small head ring and checked icon;
            // other rows reset each of these, since a recycled view would otherwise keep the
            // previous row's styling.
            if(item.isSelect()){
                mHolder.setBackgroundRes(R.id.back_layout,R.drawable.shape_select_child);
                mHolder.setBackgroundRes(R.id.head_layout,R.drawable.shape_parent_head_loop_small);
                mHolder.setImageResource(R.id.select_img,R.drawable.ic_selected);
            }else {
                mHolder.setBackground(R.id.back_layout,null);
                mHolder.setBackgroundRes(R.id.head_layout,R.drawable.shape_parent_head_loop);
                mHolder.setImageResource(R.id.select_img,R.drawable.ic_select_child);
            }
            // The set-password button shows only for the main child.
            if(item.getIsMain()){
                mHolder.setVisibility(R.id.set_password, View.VISIBLE);
            }else {
                mHolder.setVisibility(R.id.set_password, View.GONE);
            }
        }

        @Override
        public void bindItemView(BaseViewHolder mHolder, final PChildInfo item, final int position) {
            mHolder.setViewClickListener(R.id.child_item_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    // The main child opens PChildInfoActivity and other children
                    // PMinorChildActivity; the same routing is repeated for the row, its icon and
                    // its name.
                    if(item.getIsMain()){
                        intent.setClass(context, PChildInfoActivity.class);
                    }else {
                        intent.setClass(context, PMinorChildActivity.class);
                    }
                    // This activity's simple class name serves both as the intent type and as the
                    // extra key carrying the child, so the detail screen finds the item under that
                    // name.
                    intent.setType(PChildListActivity.this.getClass().getSimpleName());
                    intent.putExtra(PChildListActivity.this.getClass().getSimpleName(),item);
                    startActivityForResult(intent,requestCode);
                }
            });
            mHolder.setViewClickListener(R.id.img_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    if(item.getIsMain()){
                        intent.setClass(context, PChildInfoActivity.class);
                    }else {
                        intent.setClass(context, PMinorChildActivity.class);
                    }
                    intent.setType(PChildListActivity.this.getClass().getSimpleName());
                    intent.putExtra(PChildListActivity.this.getClass().getSimpleName(),item);
                    startActivityForResult(intent,requestCode);
                }
            });
            mHolder.setViewClickListener(R.id.demo_text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    if(item.getIsMain()){
                        intent.setClass(context, PChildInfoActivity.class);
                    }else {
                        intent.setClass(context, PMinorChildActivity.class);
                    }
                    intent.setType(PChildListActivity.this.getClass().getSimpleName());
                    intent.putExtra(PChildListActivity.this.getClass().getSimpleName(),item);
                    startActivityForResult(intent,requestCode);
                }
            });
            mHolder.setViewClickListener(R.id.select_img, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already-selected child does nothing; any other child must be
                    // confirmed through the switch dialog first.
                    if(item.isSelect()){
                        return;
                    }
                    showSwitchDialog(item,position);
                }
            });
            mHolder.setViewClickListener(R.id.set_password, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent changeIntent=new Intent(context,PSetChildPasswordActivity.class);
                    changeIntent.putExtra("child_data",item);
                    startActivity(changeIntent);
                }
            });
        }
    }

    /**
     * Asks before making childInfo the active child; position must index that same entry in
     * childList, since it is the row the confirm button marks.
     */
    private void showSwitchDialog(final  PChildInfo childInfo, final int position){
        switchDialog=DialogUtils.showConfirmDialog(context, String.format(context.getResources().getString(R.string.switch_child_dialog_title),childInfo.getChildName()),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.switch_btn),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {//取消
                        // Both buttons dismiss and drop the dialog reference; the null check
                        // guards against a second tap after dismissal.
                        if(switchDialog!=null&&switchDialog.isShowing()){
                            switchDialog.dismiss();
                            switchDialog=null;
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(switchDialog!=null&&switchDialog.isShowing()){
                            switchDialog.dismiss();
                            switchDialog=null;
                        }
                        // The switch persists the child's VIP id, a child id taken from
                        // getQrCodeImg, its three service flags and its main flag, so later
                        // screens read the new child from UserPrefs.
                        UserPrefs.setVipId( childInfo.getVipId());
                        UserPrefs.setChildId(childInfo.getQrCodeImg());
                        UserPrefs.setGroupService(childInfo.getIsGroupService());
                        UserPrefs.setLessonService(childInfo.getIsLessonService());
                        UserPrefs.setZybService(childInfo.getIsZybService());
                        UserPrefs.setChildMain(childInfo.getIsMain());
                        // Clearing every mark before setting one keeps exactly one row selected.
                        for(int i=0;i<childList.size();i++){
                            childList.get(i).setSelect(false);
                        }
                        childList.get(position).setSelect(true);
                        adapter.notifyDataSetChanged();
                    }
                }
        );
        switchDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pchild_list);
        context=PChildListActivity.this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the list after returning from any screen this one opened.
        loadChildList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only logged; the data refresh is done by onResume.
        Logger.debug(logTag,resultCode+":"+requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Subscribe
    public void onEventBackground(BaseEvent event) {
        switch (event.getNum()){
            case 7001:
                loadChildList();
                break;
        }
    }
}
