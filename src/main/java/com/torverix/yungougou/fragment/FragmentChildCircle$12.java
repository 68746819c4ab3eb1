/*
 * Runnable that, when run, calls ShareNum on the FragmentChildCircle passed to its constructor.
 */
package com.torverix.yungougou.fragment;

class FragmentChildCircle$12
  implements Runnable
{
  final FragmentChildCircle circle;
  
  FragmentChildCircle$12(FragmentChildCircle circle)
  {
    this.circle = circle;
  }
  
  @Override
  public void run()
  {
    this.circle.ShareNum();
  }
}
