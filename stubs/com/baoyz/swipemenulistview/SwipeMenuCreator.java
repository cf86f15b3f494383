/*
 * Stand-in for SwipeMenuCreator of the com.baoyz swipemenulistview library, which no package
 * registry serves: fills the menu that a left swipe on a row of a SwipeMenuListView shows.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
