/*
 * Puts a column of letters beside a RecyclerView and maps a vertical touch on the column to one of
 * those letters. setUpAlphabet builds one equal-height letter per item, and setRecyclerView names
 * the list to scroll; until a non-empty alphabet is set, touches fall through to LinearLayout.
 * Each down or move marks one item active, restyles the letters through showActive and scrolls the
 * list. Up or cancel clears the marks and hides the bubble.
 */
package com.norrolio.reachmePlus.vcard.recyclerview_index

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A letter index beside a RecyclerView. Touching or dragging over a letter scrolls the list to the
 * letter's first row; while the finger is down a bubble shows the adapter's text for that row
 * (when the adapter is a BubbleTextGetter) or the letter.
 */
class RecyclerViewFastScroller @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * An adapter may implement this; a null return makes the bubble show the letter instead.
     */
    interface BubbleTextGetter {
        fun getTextToShowInBubble(pos: Int): String?
    }

    private val bubble = TextView(context)
    private val letters = LinearLayout(context)
    private var recyclerView: RecyclerView? = null
    /**
     * Item i matches the letter view at child index i of letters; showActive relies on that.
     */
    private var alphabetItems: List<AlphabetItem> = ArrayList()

    init {
        orientation = HORIZONTAL
        // The bubble takes only the width left beside the letters, so a fixed-width scroller
        // still shows every letter.
        bubble.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { gravity = Gravity.CENTER_VERTICAL }
        bubble.setBackgroundColor(Color.DKGRAY)
        bubble.setTextColor(Color.WHITE)
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        bubble.gravity = Gravity.CENTER
        bubble.visibility = GONE
        letters.orientation = VERTICAL
        letters.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        addView(bubble)
        addView(letters)
    }

    fun setRecyclerView(recyclerView: RecyclerView?) {
        this.recyclerView = recyclerView
    }

    /**
     * Null becomes an empty list, which turns touch handling off. The given items are kept as they
     * are, and their isActive flags are changed in place.
     */
    fun setUpAlphabet(alphabetItems: List<AlphabetItem>?) {
        this.alphabetItems = alphabetItems ?: ArrayList()
        letters.removeAllViews()
        for (item in this.alphabetItems) {
            val letter = TextView(context)
            // Zero height with weight 1 gives every letter an equal share of the column, which the
            // index math in onTouchEvent assumes.
            letter.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f)
            letter.gravity = Gravity.CENTER
            letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            letter.setPadding(6, 0, 6, 0)
            letter.text = item.word
            letters.addView(letter)
        }
        showActive()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (alphabetItems.isEmpty()) return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // With height 520 and 26 items, y 130 gives 130 / 520 × 26 = 6.5, which truncates
                // to 6. A drag above or below the view is clamped to the first or last item.
                val index = (event.y / height * alphabetItems.size).toInt().coerceIn(0, alphabetItems.size - 1)
                for (i in alphabetItems.indices) alphabetItems[i].isActive = i == index
                showActive()
                scrollToItem(alphabetItems[index])
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                for (item in alphabetItems) item.isActive = false
                showActive()
                bubble.visibility = GONE
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun scrollToItem(item: AlphabetItem) {
        // With no list set, letters still highlight but nothing scrolls and no bubble shows.
        val list = recyclerView ?: return
        val layoutManager = list.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // An offset of 0 puts the row at the top; the fallback only brings the row into view.
            layoutManager.scrollToPositionWithOffset(item.position, 0)
        } else {
            list.scrollToPosition(item.position)
        }
        val adapter = list.adapter
        bubble.text = (if (adapter is BubbleTextGetter) adapter.getTextToShowInBubble(item.position) else null) ?: item.word
        bubble.visibility = VISIBLE
    }

    private fun showActive() {
        for (i in 0 until letters.childCount) {
            val letter = letters.getChildAt(i) as TextView
            // The bounds check keeps a letter view with no item drawn as inactive.
            val active = i < alphabetItems.size && alphabetItems[i].isActive
            letter.setTypeface(null, if (active) Typeface.BOLD else Typeface.NORMAL)
            letter.setTextColor(if (active) Color.BLACK else Color.GRAY)
        }
    }
}
