/*
 * Contract for requesting the list of top-level categories.
 */
package com.torverix.yungougou.models.interfaces;

public interface ITaobaoModel {
    void requestClasses();
}
