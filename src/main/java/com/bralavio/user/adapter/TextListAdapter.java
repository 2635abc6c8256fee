/*
 * Loads each string as an image URL into the row's image view.
 */
package com.bralavio.user.adapter;

import android.content.Context;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.R;

import java.util.List;

/*
* 图片列表展示
*/
public class TextListAdapter extends BaseAdapter2<String> {
    public TextListAdapter(Context context, List<String> datas) {
        super(context, R.layout.item_text_list, datas);
    }

    @Override
    public void bindItemData(BaseViewHolder holder,final String s, int position) {
        // The string is used directly as the image address.
        holder.setImageUrl(R.id.img_text, s);
    }

    @Override
    public void bindItemView(BaseViewHolder holder,final String s, int position) {

    }
}
