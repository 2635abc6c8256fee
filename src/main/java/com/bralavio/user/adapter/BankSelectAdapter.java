/*
 * Lists banks to choose from, each with icon, name and, when present, card number. Tapping a row
 * puts that bank into the result Intent under "select_bank_info", sets result code 7003 on the
 * hosting activity and, when the constructor's finish flag is true, closes the activity so the
 * caller receives the choice at once.
 */
package com.bralavio.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bralavio.user.Base.BaseAdapter2;
import com.bralavio.user.Base.BaseViewHolder;
import com.bralavio.user.Parent.Data.BankData;
import com.bralavio.user.R;

import java.util.List;

public class BankSelectAdapter extends BaseAdapter2<BankData> {
    private List<BankData> bankList;
    private Context context;
    /**
     * When false, the result is set but the activity stays open, and a later tap overwrites the
     * result.
     */
    private boolean finishOnSelect;

    public BankSelectAdapter(Context context, List<BankData> list, boolean finish) {
        super(context, R.layout.item_back_select, list);
        this.context = context;
        bankList = list;
        finishOnSelect = finish;
    }

    @Override
    public void bindItemData(BaseViewHolder holder, BankData data, int position) {
        holder.setImageUrl(R.id.bankIcon, data.getBankIcon());
        holder.setText(R.id.bankName, data.getBankName());
        // Hides the divider only below the final row; with three banks, position 2 has no divider.
        // Both branches set visibility because row views are reused.
        if (position == bankList.size() - 1) {
            holder.setVisibility(R.id.divider, View.GONE);
        } else {
            holder.setVisibility(R.id.divider, View.VISIBLE);
        }
        // A bank without a card number hides the number view entirely instead of showing blank
        // text.
        if (TextUtils.isEmpty(data.getCardNumber())) {
            holder.setVisibility(R.id.cardNumber, View.GONE);
        } else {
            holder.setVisibility(R.id.cardNumber, View.VISIBLE);
            holder.setText(R.id.cardNumber, data.getCardNumber() + "");
        }
    }

    @Override
    public void bindItemView(BaseViewHolder holder, final BankData bank, int position) {
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // putExtra accepts the BankData object directly, so it must be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("select_bank_info", bank);
                // Requires the adapter's context to be an Activity, because setResult and finish
                // are called on it.
                Activity activity = (Activity) context;
                activity.setResult(7003, intent);
                if (finishOnSelect) {
                    activity.finish();
                }
            }
        });
    }
}
