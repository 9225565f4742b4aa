/*
 * Shows the results of a wine filter. newInstance packs the SelectedFilterModel's filter string
 * and alcoholic grade into the arguments bundle under two keys. onCreateView inflates the result
 * layout and binds its RecyclerView.
 */
package al.eng.fragments;

import al.eng.model.SelectedFilterModel;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wineoox.R;

public class WineFilterResultFragment extends Fragment {

    /**
     * The same keys are needed to read the values back from getArguments.
     */
    private static final String SELECTED_FILTER_KEY="SELECTED_FILTER_KEY";
    private static final String ALCOHOLIC_GRADE_PERCENTAGE_KEY="ALCOHOLIC_GRADE_PERCENTAGE_KEY";

    private RecyclerView mRecyclerView;

    /**
     * For example, a model with filter "kaonet,albanet" and grade 12 is stored as that string and
     * the int 12.
     */
    public static  WineFilterResultFragment newInstance(SelectedFilterModel selectedFilterModel) {
        WineFilterResultFragment fragment = new WineFilterResultFragment();
        Bundle mBundle=new Bundle();
        mBundle.putString(SELECTED_FILTER_KEY, selectedFilterModel.getSelectedFilter());
        mBundle.putInt(ALCOHOLIC_GRADE_PERCENTAGE_KEY, selectedFilterModel.getAlcooholicGradePercentage());
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_wine_filter_result, container, false);

        initViews(mView);
        afterViews();

        return mView;
    }

    private void initViews(View mView) {
        // The list view is looked up once per inflated view; afterViews then runs on it.
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.fragment_filter_result);
    }

    private void afterViews() {

    }
}
