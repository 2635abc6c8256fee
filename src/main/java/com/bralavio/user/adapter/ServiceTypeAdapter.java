/*
 * Binds service-type rows with an icon, the service name and an optional date range, each chosen
 * from the service's numeric type.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.ZYBServiceData;
import com.bralavio.user.R;

import java.util.List;

public class ServiceTypeAdapter extends BaseAdapter2<ZYBServiceData> {
    public ServiceTypeAdapter(Context context, List<ZYBServiceData> list) {
        super(context, R.layout.item_service_type, list);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, ZYBServiceData data, int position) {
        // Types 2 and 5 get the value-add icon; every other type gets the VIP icon.
        if (data.getType() == 2 || data.getType() == 5) {
            holder.setImageResource(R.id.iv_icon, R.drawable.ic_service_value_add);
        } else {
            holder.setImageResource(R.id.iv_icon, R.drawable.ic_service_vip);
        }
        holder.setText(R.id.tv_service, data.getName());

        // Types 999 and 5 hide the date range; other types show the begin and end dates joined by
        // "-". So type 5 gets the value-add icon and no range.
        if (data.getType() == 999 || data.getType() == 5) {
            holder.setVisibility(R.id.tv_service_rangetime, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_service_rangetime, View.VISIBLE);
            holder.setText(R.id.tv_service_rangetime, data.getBeginDate() + "-" + data.getEndDate());

        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, ZYBServiceData zybServiceData, int position) {

    }
}
