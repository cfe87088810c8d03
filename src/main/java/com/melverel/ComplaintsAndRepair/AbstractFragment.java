/*
 * Base fragment type whose subclasses must supply a reload hook.
 */
package com.melverel.ComplaintsAndRepair;

import android.support.v4.app.Fragment;

public abstract class AbstractFragment extends Fragment {
    /**
     * 刷新，重新加载
     */
    abstract void reflush();
}
