/*
 * Stand-in for github.nisrulz.recyclerviewhelper.RVHItemDividerDecoration (RecyclerViewHelper):
 * the theme's list divider between items, drawn by the support library's DividerItemDecoration.
 */
package github.nisrulz.recyclerviewhelper;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

public class RVHItemDividerDecoration extends DividerItemDecoration {

    /** orientation: LinearLayoutManager.VERTICAL or HORIZONTAL, as the list's. */
    public RVHItemDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
