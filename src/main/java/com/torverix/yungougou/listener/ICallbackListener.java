/*
 * Generic callback that receives a single value of type T.
 */
package com.torverix.yungougou.listener;

public interface ICallbackListener<T> {
    void callback(T t);
}
