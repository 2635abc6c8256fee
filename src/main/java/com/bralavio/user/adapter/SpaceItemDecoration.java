/*
 * Gives every RecyclerView item the same left, right and bottom spacing and leaves the top offset
 * unset.
 */
package com.bralavio.user.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int bottomSpace;
    private int leftSpace;
    private int rightSpace;

    /**
     * Sets only bottom spacing; left and right stay 0.
     */
    public SpaceItemDecoration(int bottomSpace) {
        this.bottomSpace = bottomSpace;
    }

    public SpaceItemDecoration(int leftSpace, int rightSpace, int bottomSpace) {
        this.bottomSpace = bottomSpace;
        this.leftSpace = leftSpace;
        this.rightSpace = rightSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {

        // Values are used as given, in pixels, and apply to the last item as well.
        outRect.left = leftSpace;
        outRect.right = rightSpace;
        outRect.bottom = bottomSpace;
    }
}
