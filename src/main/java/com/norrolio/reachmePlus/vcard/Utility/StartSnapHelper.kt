package com.norrolio.reachmePlus.vcard.Utility

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Like LinearSnapHelper, but a fling settles with an item's start edge at the list's start
 * instead of its centre.
 */
class StartSnapHelper : LinearSnapHelper() {

    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            val helper = horizontalHelper(layoutManager)
            out[0] = helper.getDecoratedStart(targetView) - helper.startAfterPadding
        }
        if (layoutManager.canScrollVertically()) {
            val helper = verticalHelper(layoutManager)
            out[1] = helper.getDecoratedStart(targetView) - helper.startAfterPadding
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (layoutManager !is LinearLayoutManager) return super.findSnapView(layoutManager)
        val helper = if (layoutManager.canScrollHorizontally()) horizontalHelper(layoutManager) else verticalHelper(layoutManager)
        val firstPos = layoutManager.findFirstVisibleItemPosition()
        if (firstPos == RecyclerView.NO_POSITION) return null
        // At the end of the list the last item stays put rather than pulling back.
        if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1) return null
        val first = layoutManager.findViewByPosition(firstPos) ?: return null
        // More than half of the first item still showing: snap to it, otherwise to the next one.
        return if (helper.getDecoratedEnd(first) >= helper.getDecoratedMeasurement(first) / 2 && helper.getDecoratedEnd(first) > 0) {
            first
        } else {
            layoutManager.findViewByPosition(firstPos + 1)
        }
    }

    private fun verticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return verticalHelper ?: OrientationHelper.createVerticalHelper(layoutManager).also { verticalHelper = it }
    }

    private fun horizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return horizontalHelper ?: OrientationHelper.createHorizontalHelper(layoutManager).also { horizontalHelper = it }
    }
}
