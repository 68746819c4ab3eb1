package com.torverix.yungougou.fragment;

class FragmentChildCircle$13
  implements Runnable
{
  final FragmentChildCircle this$0;
  
  FragmentChildCircle$13(FragmentChildCircle circle)
  {
    this.this$0 = circle;
  }
  
  /**
   * Like FragmentChildCircle$12, invokes ShareNum on the enclosing fragment when run.
   */
  @Override
  public void run()
  {
    this.this$0.ShareNum();
  }
}
