/*
 * Declares callbacks for dismissing the item at a position and for moving an item from one
 * position to another.
 */
package com.telsalor.player.Helpers;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    boolean onItemMove(RecyclerView.ViewHolder viewHolder, int fromPosition, int toPosition);
}
