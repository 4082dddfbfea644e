/*
 * Callbacks for list drag moves, swipe removal, and left or right button clicks, each reporting
 * the item's adapter position.
 */
package com.quaravio.youkami;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchHelperListener {
    //src가 dst로 이동시
    boolean onItemMove(int src, int dst);

    //아이템을 제거했을 때
    void onItemSwipe(int position);

    void onRightClick(int position, RecyclerView.ViewHolder viewHolder);

    void onLeftClick(int position, RecyclerView.ViewHolder viewHolder);

}
