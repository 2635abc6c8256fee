/*
 * Lists know-how modules in item_p_parent_knowhow rows and hides the divider under the last row
 * only. A tapped row is remembered in markedItems and shows its left marker at once. The tapped
 * item is then passed to the registered DataCallback with event code 0.
 */
package com.bralavio.user.adapter;

import android.content.Context;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.PKnowHowData;
import com.bralavio.user.R;
import com.bralavio.user.callback.DataCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KnowHowAdapter extends BaseAdapter2<PKnowHowData> {

    /**
     * Must be set through setListener before any row is tapped, since the click handler calls it
     * with no null check.
     */
    public DataCallback listener;

    /**
     * Tapped items stay marked, since nothing here removes them. Membership relies on
     * PKnowHowData's equals and hashCode.
     */
    private final Set<PKnowHowData> markedItems = new HashSet<>();

    public KnowHowAdapter(Context context, List<PKnowHowData> items) {
        super(context, R.layout.item_p_parent_knowhow, items);
    }

    public void setListener(DataCallback listener) {
        this.listener = listener;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, PKnowHowData data, int position) {
        holder.setText(R.id.tv_know_how_name, data.getModule());
        holder.setVisibility(R.id.view_left, markedItems.contains(data) ? View.VISIBLE : View.GONE);
        // With 5 items, position 4 gives 4 + 1 == 5, so only that last row hides its divider.
        if (position + 1 == items.size()) {
            holder.setVisibility(R.id.v_divider, View.GONE);
        } else {
            holder.setVisibility(R.id.v_divider, View.VISIBLE);
        }
    }

    @Override
    public void bindItemView(final BaseViewHolder holder, final PKnowHowData data, final int position) {
        holder.setViewClickListener(R.id.rl_know_how_root, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the item keeps the marker on later binds, and setting visibility
                // directly shows it without a rebind.
                markedItems.add(data);
                holder.setVisibility(R.id.view_left, View.VISIBLE);
                // Uses the position captured when the row was bound.
                listener.onEvent(0, items.get(position));
            }
        });
    }
}
