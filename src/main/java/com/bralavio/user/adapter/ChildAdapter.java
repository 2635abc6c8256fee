/*
 * Shows one card per child with photo, name and league, and the card's services button opens the
 * library list for that child's member id.
 */
package com.bralavio.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PBindLibListActivity;
import com.bralavio.user.Parent.Data.ChildData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.NetLocationUtil;

import java.util.List;

public class ChildAdapter extends BaseAdapter2<ChildData> {

    public ChildAdapter(Context context, List<ChildData> list) {
        super(context, R.layout.fragment_home_item,list);
    }


    @Override
    public void bindItemData(BaseViewHolder holder, ChildData data, int position) {
        // Relative image paths get the image host prefixed, while a path that already starts with
        // the host is left as is and an empty one passes through unchanged. For example "/p/1.png"
        // becomes the host followed by "/p/1.png".
        String imgUrl=data.getImgUrl();
        if (!TextUtils.isEmpty(imgUrl)) {
            if (!imgUrl.startsWith("https://img.edu-app.example")) {
                imgUrl = "https://img.edu-app.example" + data.getImgUrl();
            }
        }
        holder.setImageUrl(R.id.child_head_img, imgUrl);

        // A child with no league shows a fixed prompt text in its place.
        if (!TextUtils.isEmpty(data.getLeagueName())) {
            holder.setText(R.id.league_name, data.getLeagueName());
        }else
            holder.setText(R.id.league_name, getContext().getString(R.string.word_quic_use));

        holder.setText(R.id.child_name, data.getChildName());
    }

    @Override
    public void bindItemView(BaseViewHolder holder, ChildData child, int position) {
        // The listener captures the child bound at this position.
        holder.setViewClickListener(R.id.library_services_btn, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetLocationUtil locationUtil=new NetLocationUtil(getContext());
                // getContext() must be an Activity for this cast. The library list opens only
                // when location permission is granted and the network provider is on. If the
                // provider is off, the settings dialog is shown.
                if(locationUtil.checkLocationPermission((Activity) getContext())){
                    if(locationUtil.isNetworkProviderEnabled()) {
                        Intent intent = new Intent(getContext(), PBindLibListActivity.class);
                        // The child's member id travels under the "vipId" key to the library list
                        // screen.
                        intent.putExtra("vipId",child.getVipId());
                        getContext().startActivity(intent);
                    }else
                        locationUtil.showLocationSettingsDialog();
                }
            }
        });
    }
}
