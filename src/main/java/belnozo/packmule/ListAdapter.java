/*
 * Shows a list of UserData, one row each, and turns taps and swipes on a row into actions on that
 * item. Each bind stores the row's UserData in its holder. A click then opens the edit screen for
 * that item's id, and a swipe reported by SimpleItemTouchHelperCallback removes that very object
 * from the shared list before the Listener is told its name.
 */
package belnozo.packmule;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the stored items, one row each with name, quantity, total weight and total value. Tapping a
 * row opens it in ItemEditActivity.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

    /**
     * Told the name of a row that was swiped away.
     */
    public interface Listener {
        void deleteItem(String name);
    }

    private final Listener listener;
    private final List<UserData> items;

    public ListAdapter(Listener listener, List<UserData> items) {
        this.listener = listener;
        // The caller's list is kept as it is, not copied, so removals here change the list the
        // caller holds.
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserData userData = items.get(position);
        // Holders are reused for other positions, so the item is reset on every bind; click and
        // dismiss read it from here.
        holder.userData = userData;
        holder.tv_name.setText(userData.name);
        holder.tv_quantity.setText(userData.quantity);
        holder.tv_weight.setText(userData.weighttotal);
        holder.tv_value.setText(userData.valuetotal);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Takes the holder's row out of this list and hands its name on. The holder, not a position,
     * names the row: the screen may have replaced this adapter since the swipe helper was built.
     */
    public void onItemDismiss(ViewHolder holder) {
        // UserData has no equals of its own, so this removes that exact object, and it removes
        // nothing if this list never held it.
        items.remove(holder.userData);
        listener.deleteItem(holder.userData.name);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder, View.OnClickListener {

        UserData userData;
        TextView tv_name, tv_quantity, tv_weight, tv_value;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_quantity = (TextView) itemView.findViewById(R.id.tv_quantity);
            tv_weight = (TextView) itemView.findViewById(R.id.tv_weight);
            tv_value = (TextView) itemView.findViewById(R.id.tv_value);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), ItemEditActivity.class);
            // The edit screen receives the database id, not the list position.
            intent.putExtra("ItemNumber", userData.id);
            view.getContext().startActivity(intent);
        }

        @Override
        public void onItemSelected() {
            // The row turns grey while it is being swiped.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
