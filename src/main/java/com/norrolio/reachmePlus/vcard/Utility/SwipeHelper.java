/*
 * Left-swipe callback for a RecyclerView that keeps at most one row open over its buttons.
 * attachToRecyclerView must be called first: it stores the list, adds a touch listener that routes
 * touches inside the open row to a GestureDetector and closes the row on touches outside it, and
 * attaches an ItemTouchHelper driven by this callback. onChildDraw builds each row's buttons on
 * first need through instantiateUnderlayButton, caches them by adapter position, scales the drag,
 * and draws the buttons. Drawing records each button's click area, which the tap handler tests
 * later. swipedPos marks the open row and recoverSwipedItem closes it.
 */
package com.norrolio.reachmePlus.vcard.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norrolio.reachmePlus.vcard.Model.ContactDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Swiping a row to the left opens it over a row of underlay buttons (filled in by
 * instantiateUnderlayButton); a tap on a button runs its listener, a tap elsewhere closes the row.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * 80 dp per button, in pixels; at density 2.0 this is 160 px.
     */
    private final float buttonWidth;
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;
    /**
     * Adapter position of the open row; a negative value means no row is open.
     */
    private int swipedPos = -1;
    /**
     * Buttons per adapter position. The whole map is cleared whenever a row is closed, so buttons
     * are rebuilt on the next swipe.
     */
    private final Map<Integer, List<UnderlayButton>> buttonsBuffer = new HashMap<>();

    public SwipeHelper(Context context) {
        // No drag directions are enabled; only left swipes are allowed.
        super(0, ItemTouchHelper.LEFT);
        buttonWidth = 80 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Adds the row's buttons, right-most last, to underlayButtons.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @SuppressLint("ClickableViewAccessibility")
    public void attachToRecyclerView(RecyclerView recyclerView, Context context) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only the open row's buttons are tested, and the first button whose drawn region
                // contains the tap gets the click. The event's coordinates are relative to the
                // list, the same space the buttons were drawn in.
                List<UnderlayButton> buttons = buttonsBuffer.get(swipedPos);
                if (buttons != null) {
                    for (UnderlayButton button : buttons) {
                        if (button.onClick(e.getX(), e.getY(), swipedPos)) {
                            break;
                        }
                    }
                }
                return true;
            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                // With no open row, or with its row scrolled off screen and so without a holder,
                // touches pass through untouched.
                if (swipedPos < 0) return false;
                RecyclerView.ViewHolder holder = SwipeHelper.this.recyclerView.findViewHolderForAdapterPosition(swipedPos);
                if (holder == null) return false;
                Rect rect = new Rect();
                holder.itemView.getGlobalVisibleRect(rect);
                Rect list = new Rect();
                view.getGlobalVisibleRect(list);
                // Converts the touch to screen coordinates so it can be compared with the row's
                // global rectangle. Only the vertical span is checked, so a touch anywhere across
                // the row's height counts as inside it.
                int x = (int) e.getX() + list.left;
                int y = (int) e.getY() + list.top;
                if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() == MotionEvent.ACTION_UP
                        || e.getAction() == MotionEvent.ACTION_MOVE) {
                    if (rect.top < y && rect.bottom > y) {
                        gestureDetector.onTouchEvent(e);
                    } else {
                        recoverSwipedItem();
                    }
                }
                // Always returns false, so the RecyclerView keeps scrolling and the
                // ItemTouchHelper still sees the gesture.
                return false;
            }
        });
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        // Swiping a different row closes the previous one first. That also empties buttonsBuffer,
        // so the new row's buttons are rebuilt on its next draw.
        if (swipedPos != pos) {
            recoverSwipedItem();
        }
        swipedPos = pos;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // The threshold is a fraction of the row's width: half of its buttons' total width.
        // Example: two 160 px buttons on a 1080 px row give 0.5 × 2 × 160 / 1080 ≈ 0.15. A row
        // with no cached buttons counts as having one.
        List<UnderlayButton> buttons = buttonsBuffer.get(viewHolder.getAdapterPosition());
        int count = buttons == null ? 1 : Math.max(buttons.size(), 1);
        return 0.5f * count * buttonWidth / viewHolder.itemView.getWidth();
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        float translationX = dX;
        // A holder with no adapter position stores that negative value as swipedPos and skips
        // super, so the row is not moved.
        if (pos < 0) {
            swipedPos = pos;
            return;
        }
        // Buttons appear only on a leftward swipe; otherwise translationX stays the raw dX.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> buttons = buttonsBuffer.get(pos);
            if (buttons == null) {
                buttons = new ArrayList<>();
                instantiateUnderlayButton(viewHolder, buttons);
                buttonsBuffer.put(pos, buttons);
            }
            // A full swipe leaves the row open by exactly the width of its buttons.
            translationX = dX * buttons.size() * buttonWidth / viewHolder.itemView.getWidth();
            // Example: on a 1080 px row with two 160 px buttons, a full swipe of dX −1080 becomes
            // −320, and drawButtons gives each button 160 px.
            drawButtons(c, viewHolder.itemView, buttons, translationX);
        }
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    private void drawButtons(Canvas c, View itemView, List<UnderlayButton> buttons, float dX) {
        float right = itemView.getRight();
        // Each button gets an equal share of the revealed width. Cells are laid out leftward from
        // the row's right edge, starting with the list's last button.
        float width = -dX / buttons.size();
        for (int i = buttons.size() - 1; i >= 0; i--) {
            float left = right - width;
            buttons.get(i).draw(c, new RectF(left, itemView.getTop(), right, itemView.getBottom()), itemView.getResources());
            right = left;
        }
    }

    // Notifying the adapter redraws the open row in its place.
    private void recoverSwipedItem() {
        int pos = swipedPos;
        // swipedPos is reset before the adapter is notified, so touches that arrive during the
        // redraw already see no open row.
        swipedPos = -1;
        buttonsBuffer.clear();
        // The position may be stale after the list has shrunk, so it is checked against the
        // current item count.
        if (pos >= 0 && recyclerView != null && recyclerView.getAdapter() != null
                && pos < recyclerView.getAdapter().getItemCount()) {
            recyclerView.getAdapter().notifyItemChanged(pos);
        }
    }

    /**
     * One button cell: a colour fill, centred white text, and an optional icon. clickRegion is the
     * last rectangle it was drawn in and stays null until the first draw, so a tap before that
     * does nothing.
     */
    public static class UnderlayButton {
        private final String text;
        private final int imageResId;
        private final int color;
        private final UnderlayButtonClickListener clickListener;
        private RectF clickRegion;

        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener clickListener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.clickListener = clickListener;
        }

        boolean onClick(float x, float y, int pos) {
            if (clickRegion != null && clickRegion.contains(x, y)) {
                clickListener.onClick(pos);
                return true;
            }
            return false;
        }

        void draw(Canvas c, RectF rect, Resources resources) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            c.drawRect(rect, p);
            p.setColor(0xFFFFFFFF);
            p.setTextSize(14 * resources.getDisplayMetrics().scaledDensity);
            p.setTextAlign(Paint.Align.CENTER);
            // Places the text baseline so the glyphs centre vertically: ascent is negative, so
            // subtracting half of (descent + ascent) moves the baseline down. Text is 14 sp.
            float textY = rect.centerY() - (p.descent() + p.ascent()) / 2;
            // An imageResId of 0 means no icon. With an icon, its bottom edge sits at the cell's
            // centre and the text baseline moves one text size below the centre. The bitmap is
            // decoded on every draw.
            if (imageResId != 0) {
                Bitmap icon = BitmapFactory.decodeResource(resources, imageResId);
                if (icon != null) {
                    c.drawBitmap(icon, rect.centerX() - icon.getWidth() / 2f, rect.centerY() - icon.getHeight(), p);
                    textY = rect.centerY() + p.getTextSize();
                }
            }
            c.drawText(text, rect.centerX(), textY, p);
            clickRegion = rect;
        }
    }

    /**
     * A listener overrides one form. The row's contact is App.mAppContactListFiltered[pos], the
     * list the swipe-log adapter shows.
     */
    public interface UnderlayButtonClickListener {
        /**
         * Maps the position to a contact in the shared filtered list, or to null when the list is
         * null or the position is out of range. An implementation overrides one of the two forms;
         * overriding neither makes the click do nothing.
         */
        default void onClick(int pos) {
            List<ContactDetails> list = App.mAppContactListFiltered;
            onClick(pos, list != null && pos >= 0 && pos < list.size() ? list.get(pos) : null);
        }

        default void onClick(int pos, ContactDetails contactDetails) {
        }
    }
}
