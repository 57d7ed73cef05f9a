/*
 * Declares the two callbacks, onItemSelected and onItemClear, that a view holder must implement.
 */
package belnozo.packmule;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
