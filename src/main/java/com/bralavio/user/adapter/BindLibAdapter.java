/*
 * Lists libraries that can be bound, colouring and labelling each row by its service tag, and
 * handles a row tap in one of two ways. With no vipId, the tapped library goes back to the host
 * screen as a result and that screen finishes. With a vipId, a confirm dialog opens and, on
 * confirm, submitBind posts the binding to the server. The dialog and the request callbacks share
 * the loadingDialog field, and the context must be a PBindLibListActivity, since both paths cast
 * it to that type.
 */
package com.bralavio.user.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.bralavio.user.Base.ApiResponse;
import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Mode.network.ErrorConsumer;
import com.bralavio.user.Mode.network.RetrofitClient;
import com.bralavio.user.Parent.Activity.PBindLibListActivity;
import com.bralavio.user.Parent.Data.BindLibListData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.ToastUtils;
import com.bralavio.user.Utils.UserPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BindLibAdapter extends BaseAdapter2<BindLibListData> {

    /**
     * Member id sent with each bind request; when it is empty, taps pick a library instead of
     * binding it.
     */
    private String vipId;
    /**
     * Holds the confirm dialog from showConfirmDialog; the request callbacks dismiss it and set it
     * to null only if it is still showing.
     */
    Dialog loadingDialog;
    private Context hostActivity;
    private boolean selectable;

    public BindLibAdapter(Context context, List<BindLibListData> list, String vipId) {
        super(context, R.layout.parent_librs_list_item, list);
        this.vipId = vipId;
        this.hostActivity = context;
    }

    /**
     * Sends vipId, the library id and its school name as a JSON body with the user's token, and
     * handles results on the main thread. Either way the dialog is closed and a toast shown; only
     * a "success" status then tells the host activity, passing the league name. A failed call goes
     * through ErrorConsumer first and then shows a fixed error string.
     */
    private void submitBind(final BindLibListData item) {
        Map map = new HashMap();
        map.put("vipId", vipId);
        map.put("libId", item.getId());
        map.put("schoolName",item.getSchoolName());
        Gson gson = new Gson();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(map));
        RetrofitClient.getInstance().getApiService().bindVipLib(UserPrefs.getToken(), body)
                .compose(RetrofitClient.ioToMainSchedulerTransformer()).subscribe(new Consumer<ApiResponse>() {
            @Override
            public void accept(ApiResponse response) throws Exception {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                ToastUtils.showToast(getContext(), response.getMessage());
                if("success".equals(response.getStatus()))
                ((PBindLibListActivity)hostActivity).showAuditFailed(item.getLeagueName());
            }
        }, new ErrorConsumer() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                super.accept(throwable);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                ToastUtils.showToast(getContext(), getContext().getString(R.string.about_crash_hit));
            }
        });
    }

    /**
     * Opens a two-button dialog built from the league name: confirm closes it and starts
     * submitBind, and the other button only closes it.
     */
    private void showConfirmDialog(BindLibListData  item){
        loadingDialog=DialogUtils.showConfirmDialog(getContext(),getContext().getString(R.string.word_vip_is_member_of)
                        + item.getLeagueName(), getContext().getString(R.string.word_confirm_submit_bind),
                getContext().getString(R.string.word_deliver), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(loadingDialog!=null&&loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        submitBind(item);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(loadingDialog!=null&&loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                });
        loadingDialog.show();
    }

    @Override
    public void bindItemData(BaseViewHolder holder, BindLibListData data, int position) {
        // Valid rows show the plain league name. Any other tag turns all three texts red and
        // appends one of two notes, chosen by whether the tag is SERVICE_lINUTED.
        if(data.getServiceTag()==BindLibListData.SERVICE_VALID){
            holder.setTextColor(R.id.library_name, getContext(), R.color.color_00CAB3);
            holder.setTextColor(R.id.address, getContext(), R.color.bg_gray_9);
            holder.setTextColor(R.id.distance, getContext(), R.color.bg_gray_9);
            holder.setText(R.id.library_name, data.getLeagueName());
        }else {
            holder.setTextColor(R.id.library_name, getContext(), R.color.color_FF5F5F);
            holder.setTextColor(R.id.address, getContext(), R.color.color_FF5F5F);
            holder.setTextColor(R.id.distance, getContext(), R.color.color_FF5F5F);
            if(data.getServiceTag()==BindLibListData.SERVICE_lINUTED)
                holder.setText(R.id.library_name, data.getLeagueName()+getContext().getString(R.string.word_service_monopnuted));
            else
                holder.setText(R.id.library_name, data.getLeagueName()+getContext().getString(R.string.word_used_on_platform));
        }
        holder.setText(R.id.address,getContext().getString(R.string.word_subject_address)+data.getLeagueAddress());
        // String.format fills getDistance() into the format resource, so the resource's
        // placeholder has to match that value's type or formatting throws.
        holder.setText(R.id.distance,
                String.format(getContext().getString(R.string.distance_with_km_kind),data.getDistance()));
    }

    /**
     * While true, row taps do nothing.
     */
    public void setSelectable(boolean selectable){
        this.selectable=selectable;
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final BindLibListData item, int position) {
        holder.setViewClickListener(R.id.library_root_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectable)
                    return;
                // Rows with any tag other than SERVICE_VALID ignore taps.
                if(item.getServiceTag()==BindLibListData.SERVICE_VALID){
                    if(TextUtils.isEmpty(vipId)){
                        Activity activity=(PBindLibListActivity)hostActivity;
                        Intent data = new Intent();
                        data.setType("set_libary");
                        // Putting the item in the Intent requires BindLibListData to be Parcelable
                        // or Serializable; the result carries it under type_libary_data with
                        // result code 7000 and the Intent type set_libary.
                        data.putExtra("type_libary_data", item);
                        activity.setResult(7000, data);
                        activity.finish();
                    }else
                        showConfirmDialog(item);
                }
            }
        });
    }

    public void setQuery(String query){

    }

}
