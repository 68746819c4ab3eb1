/*
 * Pairs a bitmap with a checked flag as a PosterAdapter item.
 */
package com.torverix.yungougou.bean

import android.graphics.Bitmap

import com.torverix.yungougou.adapter.PosterAdapter

class BitmapBean(override var checked: Boolean, override var bitmap: Bitmap) : PosterAdapter.SimpleItem()
