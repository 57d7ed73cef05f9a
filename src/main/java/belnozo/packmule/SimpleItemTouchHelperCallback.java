/*
 * Connects ItemTouchHelper to ListAdapter. A finished swipe becomes onItemDismiss on the swiped
 * holder, and the start and end of a gesture turn the row's highlight on and off.
 */
package belnozo.packmule;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets the list's rows be swiped away to either side. Rows are not dragged: nothing keeps an order
 * that a drag would change.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ListAdapter adapter;

    public SimpleItemTouchHelperCallback(ListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // No drag directions are allowed; rows can be swiped toward either edge.
        return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Every holder in this list comes from ListAdapter, so the cast holds.
        adapter.onItemDismiss((ListAdapter.ViewHolder) viewHolder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Going idle is reported with a null holder, so only non-idle states touch it.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs once the row's swipe or release animation has ended.
        super.clearView(recyclerView, viewHolder);
        ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
    }
}
