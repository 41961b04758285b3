// Stand-in for the swipemenulistview library (no registry serves it): base adapter for swipe-menu lists.
package com.baoyz.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
}
