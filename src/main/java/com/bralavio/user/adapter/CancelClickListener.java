package com.bralavio.user.adapter;

import android.view.View;

/**
 * Cancel-button handler for the delete-confirmation dialog built by CuotiDeleteClickListener; it
 * closes the adapter's shared dialog if showing and clears the reference, deleting nothing.
 */
class CancelClickListener implements View.OnClickListener {
    final CuotiDeleteClickListener owner;

    CancelClickListener(CuotiDeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.adapter.dialog != null && owner.adapter.dialog.isShowing()) {
            owner.adapter.dialog.dismiss();
            owner.adapter.dialog = null;
        }
    }
}
