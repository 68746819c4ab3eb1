/*
 * Lazily created shared fragment that only inflates the friend layout.
 */
package com.torverix.yungougou.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torverix.yungougou.R;

public class FragmentFriend extends Fragment {
      static FragmentFriend sHome;
      /**
       * Double-checked locking on the class lock makes every caller get the same instance once it
       * has been created.
       */
      public static FragmentFriend oldInstance() {
          if (sHome == null) {
              synchronized (FragmentFriend.class) {
                  if (sHome == null) {
                      sHome = new FragmentFriend();
                  }
              }
          }
          return sHome;
      }

      @Override
      public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
          return layoutInflater.inflate(R.layout.fragment_friend,viewGroup,false);
      }
}
