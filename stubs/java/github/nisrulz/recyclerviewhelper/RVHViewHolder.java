/*
 * Stand-in for github.nisrulz.recyclerviewhelper.RVHViewHolder (RecyclerViewHelper): a view holder
 * told when RVHItemTouchHelperCallback picks it up for a drag or swipe and when it lets go.
 */
package github.nisrulz.recyclerviewhelper;

public interface RVHViewHolder {

    void onItemSelected(int actionstate);

    void onItemClear();
}
