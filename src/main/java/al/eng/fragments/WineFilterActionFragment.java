/*
 * Builds a wine filter screen and hands the user's choices to the host activity. The screen has
 * three expandable sections (type, origin, grape), each filled with a fixed list of items, plus an
 * alcoholic-grade seek bar. onAttach stores the host as the listener, and the fragment is
 * registered on the Otto bus only between onResume and onPause. While registered, a View posted on
 * the bus whose id is doneFilterBtn makes getSelectedFilters collect the selected items from all
 * three sections. It then sends their joined names and the seek bar progress to the host as a
 * SelectedFilterModel.
 */
package al.eng.fragments;

import al.eng.bus.BusProvider;
import al.eng.interfaces.OnOpenWineFilterShowFragmentListener;
import al.eng.model.FilterItemModel;
import al.eng.model.SelectedFilterModel;
import al.eng.utils.expandableview.ExpandableLayout;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.wineoox.R;

import java.util.ArrayList;

public class WineFilterActionFragment extends Fragment {

    ExpandableLayout wineType;
    ExpandableLayout wineOrigin;
    ExpandableLayout wineGrape;
    TextView alcoholicGrade;
    SeekBar seekBarAlcoholicGrade;

    private OnOpenWineFilterShowFragmentListener openWineFilterShowFragmentListener;


    public static WineFilterActionFragment newInstance() {
        return new WineFilterActionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_wine_filter_action, container, false);
        // Views must be looked up before afterViews and afterDataReceived use them.
        initViews(mView);

        afterViews();
        afterDataReceived();

        return mView;
    }

    private void initViews(View mView) {
        wineType = (ExpandableLayout) mView.findViewById(R.id.wineType);
        wineOrigin = (ExpandableLayout) mView.findViewById(R.id.wineOrigin);
        wineGrape = (ExpandableLayout) mView.findViewById(R.id.wineGrape);
        alcoholicGrade = (TextView) mView.findViewById(R.id.alcoholicGrade);
        seekBarAlcoholicGrade = (SeekBar) mView.findViewById(R.id.seekBarAlcoholicGrade);
    }

    private void afterViews() {
        // Headers and row icons are set before afterDataReceived supplies the items.
        wineType.show();
        wineType.setHeaderText(R.string.wine_type);
        wineOrigin.setHeaderText(R.string.wine_origin);
        wineGrape.setHeaderText(R.string.wine_grape);

        wineType.setRowDrawableID(R.drawable.glass_icon);
        wineOrigin.setRowDrawableID(R.drawable.location_icon);
        wineGrape.setRowDrawableID(R.drawable.vitigno_icon);


    }

    private void afterDataReceived() {
        // Each item is a display name plus a boolean flag, and each section gets its own list of
        // four.
        ArrayList<FilterItemModel> filterItemModels = new ArrayList<>();
        filterItemModels.add(new FilterItemModel("moloset", false));
        filterItemModels.add(new FilterItemModel("kaonet", false));
        filterItemModels.add(new FilterItemModel("thesprotet", true));
        filterItemModels.add(new FilterItemModel("dasaretet", true));
        wineType.setExpandableItems(filterItemModels);

        ArrayList<FilterItemModel> filterItemModelswineOrigin = new ArrayList<>();
        filterItemModelswineOrigin.add(new FilterItemModel("taulantet", false));
        filterItemModelswineOrigin.add(new FilterItemModel("albanet", false));
        filterItemModelswineOrigin.add(new FilterItemModel("enkelejt", false));
        filterItemModelswineOrigin.add(new FilterItemModel("dardanet", false));
        wineOrigin.setExpandableItems(filterItemModelswineOrigin);

        ArrayList<FilterItemModel> filterItemModelswineGrape = new ArrayList<>();
        filterItemModelswineGrape.add(new FilterItemModel("labeatet", true));
        filterItemModelswineGrape.add(new FilterItemModel("liburnet", false));
        filterItemModelswineGrape.add(new FilterItemModel("ardianet", false));
        filterItemModelswineGrape.add(new FilterItemModel("dalmatet", false));
        wineGrape.setExpandableItems(filterItemModelswineGrape);
    }

    private void getSelectedFilters() {
        // The result lists type items first, then origin, then grape, and that order carries into
        // the joined string.
        ArrayList<FilterItemModel> selectedItems = wineType.getSelectedItems();
        selectedItems.addAll(wineOrigin.getSelectedItems());
        selectedItems.addAll(wineGrape.getSelectedItems());
        // The selected names joined by commas, e.g. "kaonet,albanet".
        String selectedFilter = "";
        for (FilterItemModel item : selectedItems)
            selectedFilter += (selectedFilter.isEmpty() ? "" : ",") + item.getFilterName();

        SelectedFilterModel selectedFilterModel=new SelectedFilterModel();
        selectedFilterModel.setSelectedFilter(selectedFilter);
        // The seek bar's progress is stored as the alcoholic grade percentage.
        selectedFilterModel.setAlcooholicGradePercentage(seekBarAlcoholicGrade.getProgress());
        // openWineFilterShowFragmentListener is assigned in onAttach, so this is valid only while the
        // fragment is attached.
        openWineFilterShowFragmentListener.onOpenWineFilterShowFragment(selectedFilterModel);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the host Activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            // A host that doesn't implement the listener fails here, when attached, instead of
            // later when Done is pressed.
            this.openWineFilterShowFragmentListener = (OnOpenWineFilterShowFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnOpenWineFilterShowFragmentListener");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only while the fragment is resumed, so clicks posted while it is
        // paused reach no handler here.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }


    /**
     * Otto calls this for each View posted on the bus while registered; only the doneFilterBtn id
     * leads to any action.
     */
    @Subscribe
    public void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.doneFilterBtn:
                getSelectedFilters();
                break;
            default:
                break;
        }
    }

}
