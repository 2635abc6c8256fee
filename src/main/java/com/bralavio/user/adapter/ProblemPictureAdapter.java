/*
 * Shows a list of problem pictures, each with a creation time and an icon for its resolution
 * status. The image height is set from the screen width. Tapping an image opens
 * PNantiFeedBackActivity with the picture's id and path as extras.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PNantiFeedBackActivity;
import com.bralavio.user.Parent.Data.ProblemItemData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DisplayUtils;
import com.bralavio.user.Utils.ShowImageUtil;

import java.util.List;

public class ProblemPictureAdapter extends BaseAdapter2<ProblemItemData> {

    public ProblemPictureAdapter(Context context, List<ProblemItemData> list) {
        super(context, R.layout.item_problem, list);
        new ShowImageUtil(context);
    }

    @Override
    public void bindItemData(BaseViewHolder holder, ProblemItemData data, int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.image_view);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        double widthScale = DisplayUtils.getScreenWidth(getContext());
        // Height is 0.4 of the width that DisplayUtils reports for the screen; a width of 1080
        // gives 432. requestLayout makes the new height take effect.
        layoutParams.height = (int) (0.4 * widthScale);
        imageView.requestLayout();
        bindStatus(holder, data);
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final ProblemItemData item, int position) {
        // Only the image itself is clickable, not the whole row.
        holder.setViewClickListener(R.id.image_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PNantiFeedBackActivity.class);
                intent.putExtra("problemId", item.getProblemPictureId());
                intent.putExtra("image_url", item.getProblemPicturePath());
                getContext().startActivity(intent);
            }
        });
    }

    private void bindStatus(BaseViewHolder holder, final ProblemItemData item) {
        // ALAYING shows the in-progress icon and ALAYEND the finished icon; any other status shows
        // the default icon.
        int resolutionStatus = item.getResolutionStatus();
        if (resolutionStatus == ProblemItemData.ALAYING) {
            holder.setImageResource(R.id.imageSituation,R.drawable.eliminating);
        } else if (item.getResolutionStatus() == ProblemItemData.ALAYEND) {
            holder.setImageResource(R.id.imageSituation,R.drawable.eliminate_achieve);
        } else {
            holder.setImageResource(R.id.imageSituation, R.drawable.eliminate_def);
        }
        holder.setText(R.id.createTime, item.getCreateTime() + "");
        // The picture loads from the same path that the click handler passes as "image_url".
        holder.setImageUrl(R.id.image_view, item.getProblemPicturePath());
    }

}
