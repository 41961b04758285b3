// Stand-in for the swipemenulistview library (no registry serves it): builds the swipe menu of a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
