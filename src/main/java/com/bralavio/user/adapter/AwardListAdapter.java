/*
 * Binds award entries to item_award rows, showing the award image, name, source library and
 * address. Each row shows either a QR-code image or a no-code label, depending on whether the
 * entry has an SN-code image. Tapping the QR code opens an image dialog and keeps it in the dialog
 * field so that dismissDialog can close it later. Tapping the row's v_negative view opens
 * PMyGoodsDetailActivity with the entry's detail URL.
 */
package com.bralavio.user.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PMyGoodsDetailActivity;
import com.bralavio.user.Parent.Data.AwardListData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DialogUtils;
import com.bralavio.user.Utils.ImageLoader;

import java.util.List;

/**
 * 奖励Adapter
 */

public class AwardListAdapter extends BaseAdapter2<AwardListData> {

    private Activity activity;
    /**
     * Holds the most recently opened QR dialog. Each tap on a QR code replaces it, so
     * dismissDialog only reaches the latest one.
     */
    private Dialog dialog;

    public AwardListAdapter(Activity activity, List<AwardListData> items) {
        super(activity, R.layout.item_award, items);
        this.activity = activity;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, final AwardListData data, int position) {
        ImageView iv_award = (ImageView) holder.getView(R.id.iv_award);
        ImageLoader.loadImage(activity, data.getImg(), iv_award);

        holder.setText(R.id.tv_good_name, data.getName());
        holder.setText(R.id.tv_good_desc, String.format(getContext().getString(R.string.award_from), data.getLibraryName()));
        holder.setText(R.id.tv_address, getContext().getString(R.string.address) + data.getAddress());

        // An empty or null SN-code image URL leaves nothing to enlarge, so the QR label and QR
        // image are hidden and the no-code label is shown. Both branches set all three views, so
        // the result never depends on their earlier visibility.
        if (TextUtils.isEmpty(data.getSncodeImg())) {
            holder.setVisibility(R.id.tv_no_sncode, View.VISIBLE);
            holder.setVisibility(R.id.tv_qr_code, View.GONE);
            holder.setVisibility(R.id.iv_qr_code, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_no_sncode, View.GONE);
            holder.setVisibility(R.id.tv_qr_code, View.VISIBLE);
            holder.setVisibility(R.id.iv_qr_code, View.VISIBLE);
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final AwardListData data, int position) {
        //点击二维码
        holder.setViewClickListener(R.id.iv_qr_code, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check keeps show() from being called when DialogUtils hands back no
                // dialog.
                dialog = DialogUtils.showImageDialog(activity, data.getSncodeImg());
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
        //点击子项
        holder.setViewClickListener(R.id.v_negative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PMyGoodsDetailActivity.class);
                // The URL travels under the "goods_url" key, so the receiving activity must read
                // it under that same name.
                intent.putExtra("goods_url", data.getDetailUrl());
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Acts only when a dialog exists and is showing. The field is not cleared afterwards, so
     * calling this again does nothing more.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
