/*
 * Shows photo groups, each with a keyword and a list of photos, in one of three layouts chosen by
 * how many photos the group holds: one, two, or three or more. In the one- and two-photo layouts,
 * tapping a photo opens PDeletePhotoActivity with the group's time, the tapped index and the photo
 * count. In the three-photo layout, any of the three photos opens PPhotoListActivity for the
 * group. getItemViewType and onBindViewHolder both branch on the same getSmartInfo() size, so for
 * sizes of one and up the inflated layout matches the bind method.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Activity.PDeletePhotoActivity;
import com.bralavio.user.Parent.Activity.PPhotoListActivity;
import com.bralavio.user.Parent.Data.PPhotoLifeData;
import com.bralavio.user.Parent.Data.PSmartData;
import com.bralavio.user.R;

import java.util.List;

public class PhotoLifeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private List<PPhotoLifeData> items;
    private Context context;
    /**
     * Extra key under which each opened screen receives the group's time as a string.
     */
    private String extraKey = "ShiguangAdapter";
    /**
     * The annotation makes lint require API level 23 or higher wherever the adapter is
     * constructed.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public PhotoLifeAdapter( Context context,List<PPhotoLifeData> items) {
        // The list is kept by reference, so appendItems and clearItems change the caller's list
        // too.
        this.items = items;
        this.context = context;
    }

    /**
     * getSmartInfo() must hold at least one entry, or get(0) throws.
     */
    private  void bindSingleItem(BaseViewHolder holder, int position) {
        PSmartData data = items.get(position).getSmartInfo().get(0);
        holder.setText(R.id.text_month, items.get(position).getKeyword());
        holder.setImageUrl(R.id.image1, data.getFileKey());
        holder.setViewClickListener(R.id.image1, view -> {
            Intent in = new Intent(context, PDeletePhotoActivity.class);
            in.putExtra(extraKey,items.get(position).getSmarttime().toString());
            in.putExtra("delete_index", 0);
            in.putExtra("delete_count",1);
            context.startActivity(in);
        });
    }

    /**
     * All three images share one Intent, which carries the keyword as the Intent type and the
     * group time. Photos past the third are not shown: for a group of five, only indices 0 to 2
     * are displayed.
     */
    private void bindTripleItem(BaseViewHolder holder, int position) {
        Intent in = new Intent(context, PPhotoListActivity.class);
        in.setType(items.get(position).getKeyword());
        in.putExtra(extraKey,items.get(position).getSmarttime().toString());
        PSmartData data1 = items.get(position).getSmartInfo().get(0);
        PSmartData data2 = items.get(position).getSmartInfo().get(1);
        PSmartData data3 = items.get(position).getSmartInfo().get(2);
        holder.setText(R.id.text_month_triple, items.get(position).getKeyword());
        holder.setImageUrl(R.id.image1_triple, data1.getFileKey());
        holder.setImageUrl(R.id.image2_triple, data2.getFileKey());
        holder.setImageUrl(R.id.image3_triple, data3.getFileKey());
        holder.setViewClickListener(R.id.image1_triple, v -> context.startActivity(in));
        holder.setViewClickListener(R.id.image2_triple, v -> context.startActivity(in));
        holder.setViewClickListener(R.id.image3_triple, v -> context.startActivity(in));
    }

    /**
     * Each image passes its own index (0 or 1) and a count of 2 to the delete screen.
     */
    private void bindDoubleItem(BaseViewHolder holder, final int position) {

        PSmartData data1 = items.get(position).getSmartInfo().get(0);
        PSmartData data2 = items.get(position).getSmartInfo().get(1);
        holder.setText(R.id.text_month_double, items.get(position).getKeyword());
        holder.setImageUrl(R.id.image1_double, data1.getFileKey());
        holder.setImageUrl(R.id.image2_double, data2.getFileKey());
        holder.setViewClickListener(R.id.image1_double, oview -> {
            Intent intent = new Intent(context,PDeletePhotoActivity.class);
            intent.putExtra(extraKey,items.get(position).getSmarttime().toString());
            intent.putExtra("delete_index",0);
            intent.putExtra("delete_count",2);
            context.startActivity(intent);
        });
        holder.setViewClickListener(R.id.image2_double, v -> {
            Intent intent = new Intent(context,PDeletePhotoActivity.class);
            intent.putExtra(extraKey,items.get(position).getSmarttime().toString());
            intent.putExtra("delete_index",1);
            intent.putExtra("delete_count",2);
            context.startActivity(intent);
        });
    }

    /**
     * Redraws the whole list after adding, rather than only the new range.
     */
    public void appendItems(List<PPhotoLifeData> newItems) {
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the RecyclerView; replaceItems notifies right after.
     */
    public void clearItems() {
        this.items.clear();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (items != null && items.size() > 0) {
            // The photo count picks the bind method, and a group with no photos is bound to
            // nothing.
            int viewType = items.get(position).getSmartInfo().size();
            if (viewType == 1) {
                bindSingleItem(holder, position);
            } else if (viewType == 2) {
                bindDoubleItem(holder, position);
            } else if (viewType > 2) {
                bindTripleItem(holder, position);
            }
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Types 1 to 3 each inflate their layout. getItemViewType returns 0 only when the list is
        // empty, and then getItemCount is 0, so no holder is created.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_single, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_double, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_triple, parent, false);
        }

        return new BaseViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() > 0) {
            // Any count other than 1 or 2, zero included, maps to type 3.
            int itemCount = items.get(position).getSmartInfo().size();
            if (itemCount == 1) {
                return 1;
            } else if (itemCount == 2) {
                return 2;
            } else {
                return 3;
            }
        }
        return 0;
    }

    public void replaceItems(List<PPhotoLifeData> items) {
        // This clears the list object held so far, unless that same object is passed back in.
        if (items != this.items) {
            clearItems();
        }

        // From here on, appendItems and clearItems work on the newly given list.
        this.items = items;
        notifyDataSetChanged();
    }
}
