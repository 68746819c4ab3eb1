package com.torverix.yungougou.fragment;

class FragmentChildCircle$12
  implements Runnable
{
  final FragmentChildCircle this$0;
  
  FragmentChildCircle$12(FragmentChildCircle circle)
  {
    this.this$0 = circle;
  }
  
  /**
   * Calls ShareNum on the enclosing fragment each time this task runs.
   */
  @Override
  public void run()
  {
    this.this$0.ShareNum();
  }
}
