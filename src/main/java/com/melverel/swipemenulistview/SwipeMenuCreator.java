/*
 * Single-method callback that receives a SwipeMenu; since create returns nothing, its work is done
 * on the passed menu.
 */
package com.melverel.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
