package com.telsalor.player.Helpers;

/**
 * Interface for view holders that react to {@link androidx.recyclerview.widget.ItemTouchHelper}
 * move and swipe events.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the {@link androidx.recyclerview.widget.ItemTouchHelper} first registers an
     * item as being moved or swiped.
     * Implementations should update the item view to indicate it's active state.
     */
    void onItemSelected();


    /**
     * Called when the {@link androidx.recyclerview.widget.ItemTouchHelper} has completed the move or swipe,
     * and the active item state should be cleared.
     */
    void onItemClear();
}
