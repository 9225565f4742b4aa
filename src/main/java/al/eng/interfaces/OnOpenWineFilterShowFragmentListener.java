/*
 * A single callback that passes a SelectedFilterModel to its implementer.
 */
package al.eng.interfaces;

import al.eng.model.SelectedFilterModel;

public interface OnOpenWineFilterShowFragmentListener {

    void onOpenWineFilterShowFragment(SelectedFilterModel selectedFilter);
}
