/*
 * Gives every RecyclerView item the same inset on all four sides, and the screens use it to space
 * their grids.
 */
package com.dorreria.classes;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts half the space on each side of every item, so neighbours end up one space apart.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer division drops an odd remainder. A space of 11 px gives 5 per side, so
        // neighbours sit 10 apart, and items along the outer edge get only half the space from the
        // border.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
