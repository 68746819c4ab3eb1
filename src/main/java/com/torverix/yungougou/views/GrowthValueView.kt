package com.torverix.yungougou.views

import com.valravel.soft.tbk.view.BView
import com.torverix.yungougou.R
import com.torverix.yungougou.models.interfaces.IGrowthValueModel

class GrowthValueView : BView<IGrowthValueModel>() {

    override fun getPresenter(): IGrowthValueModel {
        TODO("not implemented")
    }

    override fun onInitView() {
        TODO("not implemented")
    }

    /**
     * Only layout id the base view gets from this screen; it names activity_growth_value_view.
     */
    override fun onGetLayoutResId(): Int {
        return R.layout.activity_growth_value_view
    }
}
