/*
 * Binds service-status rows, each showing a league name and a status line chosen from the
 * service's status code.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.ZYBServiceData;
import com.bralavio.user.R;

import java.util.List;

public class ServiceStatusAdapter extends BaseAdapter2<ZYBServiceData> {
    public ServiceStatusAdapter(Context context, List<ZYBServiceData> list) {
        super(context, R.layout.item_service_status, list);
    }


    @Override
    public void bindItemData(BaseViewHolder holder, ZYBServiceData zybServiceData, int position) {

        //服务状态（-1:未开通  0:已失效 无状态 1:已开通）
        if(zybServiceData.getStatus()==-1){
            holder.setText(R.id.tv_service_status,getContext().getString(R.string.not_open_yet));
        }else if(zybServiceData.getStatus()==1){
            // Active services show the service_start_date text, then a space, then getEndDate().
            holder.setText(R.id.tv_service_status,getContext().getString(R.string.service_start_date)+" "+zybServiceData.getEndDate());
        }else{
            // Every value other than -1 and 1, including 0 and any unlisted code, shows the
            // stop_serve text.
            holder.setText(R.id.tv_service_status,getContext().getString(R.string.stop_serve));
        }
        // The league name is set whatever the status.
        holder.setText(R.id.tv_league_name,zybServiceData.getLeagueName());
    }

    @Override
    public void bindItemView(BaseViewHolder holder, ZYBServiceData zybServiceData, int position) {

    }
}
