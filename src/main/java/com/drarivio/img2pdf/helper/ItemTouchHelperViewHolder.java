package com.drarivio.img2pdf.helper;

/**
 * Interface to notify an item ViewHolder of drag/swipe callbacks.
 */
public interface ItemTouchHelperViewHolder {

  /**
   * Called when an item has been selected or dragged.
   */
  void onItemSelected();

  /**
   * Called when the move or swipe has completed and the active item
   * state should be cleared.
   */
  void onItemClear();

}
