/*
 * Turns a leftward swipe on a list row into a strip of buttons drawn behind the row, each
 * BUTTON_WIDTH wide, and sends taps on that strip to the buttons. On every frame, onChildDraw asks
 * the subclass for the row's buttons, draws them and records where each one lies. onSwiped
 * remembers the swiped position. The list's touch listener then passes taps inside the strip to a
 * GestureDetector, which checks the recorded regions. Any other press puts the row back through
 * recoverSwipedItem. swipedPos, buttonsState and buttons are the state these paths share.
 */
package com.quaravio.youkami;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swiping a row to the left uncovers its underlay buttons, which stay shown until the list is
 * touched again. A tap on a button calls its listener with the row's position.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * Width of one button in pixels of the list's canvas; the strip is this width times the number
     * of buttons, so 2 buttons take 400 px.
     */
    public static final int BUTTON_WIDTH = 200;

    private final RecyclerView recyclerView;
    /**
     * Replaced on each swipe frame, so the click regions and the strip width both come from the
     * latest draw.
     */
    private List<UnderlayButton> buttons = new ArrayList<>();
    /**
     * Adapter position of the row whose buttons are showing; -1 when there is none.
     */
    private int swipedPos = -1;
    private ButtonsState buttonsState = ButtonsState.GONE;

    private final GestureDetector gestureDetector;

    @SuppressLint("ClickableViewAccessibility")
    public SwipeHelper(Context context, RecyclerView recyclerView, boolean swipeRight) {
        // No drag directions; the single swipe direction follows swipeRight.
        super(0, swipeRight ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Event coordinates are relative to the RecyclerView, the same space the buttons
                // were drawn in on its canvas, so they compare directly with the regions. The
                // first button whose region holds the point takes the tap.
                for (UnderlayButton button : buttons) {
                    if (button.onClick(e.getX(), e.getY(), swipedPos)) break;
                }
                return true;
            }
        });
        recyclerView.setOnTouchListener((view, e) -> {
            // While no buttons are shown, the touch is left to the list and its ItemTouchHelper.
            if (buttonsState == ButtonsState.GONE) return false;
            RecyclerView.ViewHolder swiped = recyclerView.findViewHolderForAdapterPosition(swipedPos);
            // The swiped row is no longer laid out, for example after it scrolled away, so the
            // buttons state is dropped.
            if (swiped == null) {
                recoverSwipedItem();
                return false;
            }
            View itemView = swiped.itemView;
            // The strip ends at the row's right edge: with 2 buttons and a right edge at 1080, any
            // x from 680 up counts.
            if (e.getY() >= itemView.getTop() && e.getY() <= itemView.getBottom()
                    && e.getX() >= itemView.getRight() - buttons.size() * BUTTON_WIDTH) {
                // The detector must see ACTION_UP before recoverSwipedItem resets swipedPos to -1,
                // because onSingleTapUp reads swipedPos on that event.
                gestureDetector.onTouchEvent(e);
                if (e.getAction() == MotionEvent.ACTION_UP) recoverSwipedItem();
                return true;
            }
            // A press anywhere else hides the buttons and still reaches the list.
            if (e.getAction() == MotionEvent.ACTION_DOWN) recoverSwipedItem();
            return false;
        });
    }

    /**
     * Called on every draw frame of a leftward swipe with a fresh empty list; buttons appear on
     * screen from right to left in the order they are added.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getBindingAdapterPosition();
        // When a different row is swiped while another shows its buttons, the older row is sent
        // back first.
        if (swipedPos != pos) recoverSwipedItem();
        swipedPos = pos;
        buttonsState = ButtonsState.RIGHT_VISIBLE;
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // The row counts as swiped once it has moved half the strip width: 2 buttons on a 1000 px
        // row give 0.5 × 400 / 1000 = 0.2. buttons comes from the latest draw, so before any draw
        // the value is 0.
        return 0.5f * buttons.size() * BUTTON_WIDTH / viewHolder.itemView.getWidth();
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // A row with no bound position (-1) is neither drawn nor moved; super is skipped too.
        if (viewHolder.getBindingAdapterPosition() < 0) return;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            buttons = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, buttons);
            // The row moves no further than the buttons are wide.
            dX = dX * buttons.size() * BUTTON_WIDTH / viewHolder.itemView.getWidth();
            View itemView = viewHolder.itemView;
            float right = itemView.getRight();
            // Each button gets an equal share of the scaled offset, working leftward from the
            // right edge. A full swipe on a 1000 px row with 2 buttons scales dX to -400, giving
            // rects 800–1000 and 600–800.
            for (UnderlayButton button : buttons) {
                float left = right + dX / buttons.size();
                button.draw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()));
                right = left;
            }
        }
        // super moves the row by the scaled dX, so the row uncovers exactly the strip just drawn.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    private void recoverSwipedItem() {
        buttonsState = ButtonsState.GONE;
        if (swipedPos >= 0 && recyclerView.getAdapter() != null) {
            // notifyItemChanged has the adapter rebind the row, which is how it is laid out again
            // in place.
            recyclerView.getAdapter().notifyItemChanged(swipedPos);
        }
        swipedPos = -1;
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    public static class UnderlayButton {
        private final String text;
        private final Drawable image;
        private final int color;
        private final int textColor;
        private final UnderlayButtonClickListener clickListener;
        /**
         * Rect from the latest draw; it stays null until the first draw, so a tap before then
         * matches nothing.
         */
        private RectF clickRegion;

        public UnderlayButton(String text, Drawable image, int color, int textColor, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.image = image;
            this.color = color;
            this.textColor = textColor;
            this.clickListener = clickListener;
        }

        boolean onClick(float x, float y, int pos) {
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }
            return false;
        }

        void draw(Canvas c, RectF rect) {
            Paint p = new Paint();
            p.setColor(color);
            c.drawRect(rect, p);
            if (image != null) {
                // The image is a centred square half the rect's shorter side: a 200 × 150 rect
                // gives 75 px, starting 37 px left of centre.
                int size = (int) Math.min(rect.width(), rect.height()) / 2;
                int left = (int) rect.centerX() - size / 2;
                int top = (int) rect.centerY() - size / 2;
                image.setBounds(left, top, left + size, top + size);
                image.draw(c);
            }
            p.setColor(textColor);
            p.setAntiAlias(true);
            p.setTextSize(30);
            p.setTextAlign(Paint.Align.CENTER);
            // Text is drawn in 30 px type, centred horizontally, with its baseline 10 px above the
            // bottom.
            c.drawText(text, rect.centerX(), rect.bottom - 10, p);
            clickRegion = rect;
        }
    }
}
