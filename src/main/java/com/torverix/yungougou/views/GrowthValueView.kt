package com.torverix.yungougou.views

import android.content.Context
import com.valravel.soft.tbk.view.BView
import com.torverix.yungougou.R
import com.torverix.yungougou.models.interfaces.IGrowthValueModel
import com.torverix.yungougou.views.interfaces.IGrowthValueView

class GrowthValueView : BView<IGrowthValueModel>(), IGrowthValueView {

    /**
     * IGrowthValueModel declares no members, so the screen holds an empty one.
     */
    private val presenter: IGrowthValueModel = object : IGrowthValueModel {}

    override fun getPresenter(): IGrowthValueModel {
        return presenter
    }

    override fun getContext(): Context {
        return this
    }

    /**
     * The layout holds only the title, so there is nothing to look up or bind.
     */
    override fun onInitView() {
    }

    /**
     * Only layout id the base view gets from this screen; it names activity_growth_value_view.
     */
    override fun onGetLayoutResId(): Int {
        return R.layout.activity_growth_value_view
    }
}
