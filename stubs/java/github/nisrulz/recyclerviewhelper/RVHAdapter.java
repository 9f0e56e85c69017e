/*
 * Stand-in for github.nisrulz.recyclerviewhelper.RVHAdapter (RecyclerViewHelper): the adapter side
 * of RVHItemTouchHelperCallback's drag and swipe.
 */
package github.nisrulz.recyclerviewhelper;

public interface RVHAdapter {

    /** Moves the item at fromPosition to toPosition; true when it moved. */
    boolean onItemMove(int fromPosition, int toPosition);

    /** Removes the item swiped away in direction (ItemTouchHelper.LEFT or RIGHT). */
    void onItemDismiss(int position, int direction);
}
