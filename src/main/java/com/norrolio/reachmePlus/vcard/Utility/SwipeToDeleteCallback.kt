/*
 * Base ItemTouchHelper callback that allows only left swipes and no dragging. While a row moves
 * left, it paints a red rectangle over the revealed area and the delete icon near the right edge,
 * then lets the default drawing shift the row. Subclasses supply onSwiped.
 */
package com.norrolio.reachmePlus.vcard.Utility

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.norrolio.reachmePlus.vcard.R

/**
 * Swipe a row to the left to delete it: a red strip with the delete icon shows under the row.
 * What a finished swipe does is left to onSwiped.
 */
abstract class SwipeToDeleteCallback(context: Context) : ItemTouchHelper.Callback() {

    private val background = Paint().apply { color = Color.parseColor("#D32F2F") }
    /**
     * getDrawable can return null; drawing then skips the icon.
     */
    private val deleteIcon = ContextCompat.getDrawable(context, R.drawable.delete)

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return makeMovementFlags(0, ItemTouchHelper.LEFT)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        if (dX < 0) {
            c.drawRect(
                RectF(itemView.right + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat()),
                background
            )
            if (deleteIcon != null) {
                // The icon is a square one third of the row's height, centred vertically and inset
                // one icon width from the right edge. Example: a 150 px row gives size 50, top =
                // row top + 50, and the icon spans right − 100 to right − 50.
                val size = itemView.height / 3
                val top = itemView.top + (itemView.height - size) / 2
                deleteIcon.setBounds(itemView.right - 2 * size, top, itemView.right - size, top + size)
                deleteIcon.draw(c)
            }
        }
        // super shifts the row by dX after the background is painted, so the row itself covers the
        // rest of the strip.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
