/*
 * Handles the confirm button of the delete confirmation: it closes and clears the activity's
 * shared dialog if it is showing, then asks the activity to delete the job of the bound row.
 */
package com.bralavio.user.Parent.Activity;

import android.view.View;

    class ConfirmDeleteListener implements View.OnClickListener {
            final DeleteClickListener clickListener;

            ConfirmDeleteListener(DeleteClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onClick(View v) {
                if (clickListener.activity.dialog != null && clickListener.activity.dialog.isShowing()) {
                    clickListener.activity.dialog.dismiss();
                    clickListener.activity.dialog = null;
                }
                // deletePrint needs the row index to remove the row locally and the printing id
                // for the server request.
                clickListener.activity.deletePrint(clickListener.position, clickListener.item.getPrintingId());
            }
        }
