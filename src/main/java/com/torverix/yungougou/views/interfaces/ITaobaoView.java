/*
 * Declares the view callback that receives the list of FirstClassBean items once they are loaded.
 */
package com.torverix.yungougou.views.interfaces;

import com.torverix.yungougou.bean.FirstClassBean;

import java.util.List;

public interface ITaobaoView extends IView{

    void onInitFirstClasses(List<FirstClassBean> list);
}
