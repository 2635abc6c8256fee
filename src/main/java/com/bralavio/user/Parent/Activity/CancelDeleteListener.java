/*
 * Handles the cancel button of the delete confirmation: it slides any open swiped row shut, then
 * dismisses the activity's shared dialog and clears that field, reaching the activity through the
 * DeleteClickListener that created it.
 */
package com.bralavio.user.Parent.Activity;

import android.view.View;

    class CancelDeleteListener implements View.OnClickListener {
            final DeleteClickListener clickListener;

            CancelDeleteListener(DeleteClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(View v) {
                clickListener.activity.recyclerView.resetSlidingView();
                if (clickListener.activity.dialog != null && clickListener.activity.dialog.isShowing()) {
                    clickListener.activity.dialog.dismiss();
                    clickListener.activity.dialog = null;
                }
            }
        }
