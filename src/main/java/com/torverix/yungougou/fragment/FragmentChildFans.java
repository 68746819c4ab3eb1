/*
 * Fragment that shows a vertical list of fans in the fragment_child_fans layout. newInstance
 * stores a type in the arguments bundle. onGetInstance looks up the refresh layout and recycler
 * view. onInit reads the type back and fills the list with twenty empty FanBean entries through a
 * FansAdapter. onInit uses the recycler view found by onGetInstance, so that lookup must run
 * first.
 */
package com.torverix.yungougou.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.torverix.yungougou.R;
import com.torverix.yungougou.adapter.FansAdapter;
import com.torverix.yungougou.base.BaseFragment;
import com.torverix.yungougou.bean.FanBean;

import java.util.LinkedList;

public class FragmentChildFans
  extends BaseFragment
{
  /**
   * newInstance and onInit use this key's literal text, so the string must stay equal to it.
   */
  public static final String BUNDLE_TYPE = "BUNDLE_TYPE";
  static FragmentChildFans sHome;
  RecyclerView mRecyclerView;
  SmartRefreshLayout mRefreshLayout;
  /**
   * Starts at 0 and is replaced from the arguments in onInit.
   */
  int type = 0;
  
  public static FragmentChildFans newInstance(int type)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("BUNDLE_TYPE", type);
    FragmentChildFans fragment = new FragmentChildFans();
    fragment.setArguments(bundle);
    return fragment;
  }
  
  /**
   * Returns one shared instance (type 0), created lazily; the second null check under the lock
   * keeps two threads from both creating it.
   */
  public static FragmentChildFans oldInstance()
  {
    if (sHome == null) {
      synchronized (FragmentChildFans.class)
      {
        if (sHome == null) {
          sHome = newInstance(0);
        }
      }
    }
    return sHome;
  }
  
  @Override
  protected void onGetInstance(View view)
  {
    this.mRefreshLayout = ((SmartRefreshLayout)view.findViewById(R.id.fans_refreshLayout));
    this.mRecyclerView = ((RecyclerView)view.findViewById(R.id.fans_recyclerView));
  }
  
  @Override
  protected void onInit(View view)
  {
    // This needs a fragment built by newInstance or oldInstance, because otherwise getArguments()
    // returns null here.
    this.type = getArguments().getInt("BUNDLE_TYPE");
    // Placeholder entries for the fans list
    LinkedList<FanBean> fans = new LinkedList<>();
    int i = 0;
    while (i < 20)
    {
      fans.add(new FanBean(null, null, null, null, 0, null, null));
      i += 1;
    }
    this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    this.mRecyclerView.setAdapter(new FansAdapter(getContext(), fans));
  }
  
  @Override
  protected int onGetViewResId()
  {
    return R.layout.fragment_child_fans;
  }
}
