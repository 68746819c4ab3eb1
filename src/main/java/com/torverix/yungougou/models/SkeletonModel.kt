/*
 * Holds a button label, its click listener and a title as one mutable value.
 */
package com.torverix.yungougou.models

import android.view.View

data class SkeletonModel(var buttonText: String,
                         var listener : View.OnClickListener,
                         var title    : String)
