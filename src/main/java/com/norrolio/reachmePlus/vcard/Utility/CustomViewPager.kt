/*
 * A ViewPager that ignores touch swipes until setPagingEnabled(true) is called; swiping starts
 * disabled because enable defaults to false. While disabled, both touch handlers return false, so
 * the pager neither intercepts nor consumes drags.
 */
package com.norrolio.reachmePlus.vcard.Utility

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * A null context throws here because of the !! operator.
 */
class CustomViewPager(context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {

    private var enable = false
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (enable) {
            super.onTouchEvent(event)
        } else false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (enable) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    // call this method to disable scroll and swipe of viewPager.
    fun setPagingEnabled(enabled: Boolean) {
        enable = enabled
    }
}
