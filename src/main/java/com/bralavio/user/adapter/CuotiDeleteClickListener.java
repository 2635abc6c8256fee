package com.bralavio.user.adapter;

import android.view.View;

import com.bralavio.user.Parent.Data.PCuotiData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DialogUtils;

/**
 * Delete-button handler tied to one row's PCuotiData. It builds a confirmation dialog from the
 * default title, the delete warning and the delete label. Confirm and cancel listeners are given
 * this object so they can reach the adapter and the item. The dialog is stored in the adapter's
 * dialog field and shown unless it is null or already showing.
 */
class CuotiDeleteClickListener implements View.OnClickListener {
    final CuotiAdapter adapter;
    final PCuotiData data;

    CuotiDeleteClickListener(CuotiAdapter adapter, PCuotiData data) {
        this.adapter = adapter;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        adapter.dialog = DialogUtils.showConfirmDialog(adapter.context,
                adapter.context.getString(R.string.dialog_title_default),
                adapter.context.getString(R.string.warn_delete_homework),
                adapter.context.getString(R.string.delete),
                new ConfirmClickListener(this), new CancelClickListener(this));
        if (adapter.dialog != null && !adapter.dialog.isShowing()) {
            adapter.dialog.show();
        }
    }
}
