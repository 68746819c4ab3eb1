package com.torverix.yungougou.views.interfaces

/**
 * Marker interface that adds nothing beyond IView.
 */
interface IGrowthValueView: IView {
}
