/*
 * Shows the user's bank cards with number, bank name and bank icon. A long press on a row opens a
 * confirm dialog: cancel only closes it, while confirm closes it, removes that card from the list
 * given to the constructor and redraws the whole list. Both dialog buttons share one dialog field.
 */
package com.bralavio.user.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.BankData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DialogUtils;

import java.util.List;

public class BankCardAdapter extends BaseAdapter2<BankData> {

    /**
     * The same list object passed to the base adapter, so removing from it changes what the
     * adapter shows.
     */
    private List<BankData> banks;
    private Context context;
    /**
     * Holds the dialog that is open, if any; each button handler dismisses it and sets it back to
     * null.
     */
    private Dialog dialog;

    public BankCardAdapter(Context context, List<BankData> list) {
        super(context, R.layout.item_back_card, list);
        banks = list;
        this.context = context;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, BankData data, int position) {
        holder.setText(R.id.cardNumberTextView, data.getCardNumber());
        holder.setImageUrl(R.id.backIcon, data.getBankIcon());
        holder.setText(R.id.bankNameText, data.getBankName());
    }

    @Override
    public void bindItemView(BaseViewHolder holder, BankData bank, final int position) {
        // Only a long press acts here; a plain tap does nothing in this adapter.
        holder.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog is stored in the field before show(), so both button handlers can
                // find it and dismiss it.
                dialog = DialogUtils.showConfirmDialog(context, context.getString(R.string.bakc_card_hint),
                        context.getString(R.string.dialog_cancel), context.getString(R.string.please_confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismisses only while the dialog is still showing, so a second
                                // tap after dismissal does nothing.
                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                        dialog = null;
                                    }
                                }
                                // Removes by the position captured when this row was bound, then
                                // notifyDataSetChanged redraws every row so later rows get their
                                // new positions.
                                banks.remove(position);
                                notifyDataSetChanged();
                            }
                        });
                dialog.show();
                return false;
            }
        });
    }
}
