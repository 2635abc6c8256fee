package com.bralavio.user.adapter;

import android.view.View;

/**
 * Confirm-button handler for the delete-confirmation dialog; it closes and clears the adapter's
 * shared dialog, then has CuotiAdapter delete the item held by the owning listener.
 */
class ConfirmClickListener implements View.OnClickListener {
    final CuotiDeleteClickListener owner;

    ConfirmClickListener(CuotiDeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.adapter.dialog != null && owner.adapter.dialog.isShowing()) {
            owner.adapter.dialog.dismiss();
            owner.adapter.dialog = null;
        }
        // The delete runs even if the dialog had already closed, because this call sits outside
        // the visibility check.
        owner.adapter.deleteCuoti(owner.data);
    }
}
