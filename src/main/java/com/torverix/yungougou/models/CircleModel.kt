/*
 * Holds the circle view for the ICircleModel contract but declares no requests of its own.
 */
package com.torverix.yungougou.models

import com.torverix.yungougou.models.interfaces.ICircleModel
import com.torverix.yungougou.views.interfaces.ICircleView

class CircleModel(private val view: ICircleView) : ICircleModel
