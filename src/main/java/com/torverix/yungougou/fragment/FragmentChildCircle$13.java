/*
 * Runnable that calls ShareNum on its stored FragmentChildCircle each time run is invoked.
 */
package com.torverix.yungougou.fragment;

class FragmentChildCircle$13
  implements Runnable
{
  final FragmentChildCircle circle;
  
  FragmentChildCircle$13(FragmentChildCircle circle)
  {
    this.circle = circle;
  }
  
  @Override
  public void run()
  {
    this.circle.ShareNum();
  }
}
