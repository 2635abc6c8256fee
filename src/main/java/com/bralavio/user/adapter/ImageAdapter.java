/*
 * Shows a grid or list of image paths: each path is prefixed with a fixed image host to load the
 * thumbnail, and tapping it opens a preview of the same full address.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.R;
import com.bralavio.user.Utils.ShowImageUtil;

import java.util.List;

public class ImageAdapter extends BaseAdapter2<String> {

  private Context context;
  /**
   * Built once per adapter and reused by every row's click listener.
   */
  private ShowImageUtil imagePreviewer;

  public ImageAdapter(Context context, List<String> list) {
    super(context, R.layout.item_hw_wrong_question, list);
    this.context = context;
    imagePreviewer = new ShowImageUtil(context);
  }

  @Override
  public void bindItemData(BaseViewHolder holder, String data, int position) {
    // Paths are relative, so the host prefix must be added both here and in the click preview to
    // get the same image.
    holder.setImageUrl(R.id.img, "https://img.app.example" + data);
  }

  @Override
  public void bindItemView(BaseViewHolder holder, final String path, int position) {
    holder.setViewClickListener(R.id.img, new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        imagePreviewer.showImage("https://img.app.example" + path);
      }
    });
  }
}
