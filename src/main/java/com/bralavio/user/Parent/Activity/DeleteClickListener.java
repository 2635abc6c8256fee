/*
 * Opens a confirmation dialog when a row's delete button is tapped. It stores the dialog in the
 * activity's dialog field and passes itself to ConfirmDeleteListener and CancelDeleteListener,
 * which read the activity, row position and item from it and later dismiss that dialog.
 */
package com.bralavio.user.Parent.Activity;

import android.view.View;

import com.bralavio.user.Mode.Data.PrintWebData;
import com.bralavio.user.R;
import com.bralavio.user.Utils.DialogUtils;

    class DeleteClickListener implements View.OnClickListener {
            final PPrintListActivity activity;
            final int position;
            final PrintWebData item;

            DeleteClickListener(PPrintListActivity activity, int position, PrintWebData item) {
                this.activity = activity;
                this.position = position;
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                activity.dialog = DialogUtils.showConfirmDialog(activity.context, activity.getString(R.string.comm_delete_title),
                        activity.getString(R.string.comm_delete_message), activity.getString(R.string.comm_ok), new ConfirmDeleteListener(this), new CancelDeleteListener(this));
                // The dialog is shown only if showConfirmDialog returned one that is not already
                // on screen.
                if (activity.dialog != null && !activity.dialog.isShowing()) {
                    activity.dialog.show();
                }
            }
        }
