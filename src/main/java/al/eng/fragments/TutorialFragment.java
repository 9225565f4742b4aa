/*
 * Shows one page of the intro pager. The index given to newInstance picks an image, a title and a
 * description from parallel arrays, and only the last page shows a button that opens login as a
 * fresh task.
 */
package al.eng.fragments;

import al.eng.wineoox.aktiviti.LoginActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wineoox.R;

/**
 * Tutorial Fragment
 * <p/>
 * Shows one page of the app introduction; the last page offers a button to go to the login.
 */
public class TutorialFragment extends BaseFragment {

    private static final String POSITION = "POSITION";
    int position;
    String[] adapterTextTitle;
    String[] adapterTextDescr;
    /**
     * These are the six page images in order. Valid positions are 0 to 5, and the title and
     * description string arrays need at least as many entries, or indexing in onCreateView throws.
     */
    int[] adapterImg = new int[]{R.drawable.tutorial_scatta_una_foto1, R.drawable.tutorial_scopri2, R.drawable.tutorial_risparmia3,
            R.drawable.tutorial_compra_e_divertiti4, R.drawable.tutorial_ascolta5, R.drawable.tutorial_condividi6};

    public static Fragment newInstance(int position) {
        TutorialFragment mTutorialFragment = new TutorialFragment();
        Bundle mBundle = new Bundle();
        // The index goes into the arguments so onCreate can read it back, including after the
        // framework recreates the fragment.
        mBundle.putInt(POSITION, position);
        mTutorialFragment.setArguments(mBundle);
        return mTutorialFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(POSITION);
        adapterTextDescr = getResources().getStringArray(R.array.tutorial_descr);
        adapterTextTitle = getResources().getStringArray(R.array.tutorial_tittle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.tutorial_fragment, container, false);
        ImageView mImageView = (ImageView) mView.findViewById(R.id.imageDescr);
        TextView textTitle = (TextView) mView.findViewById(R.id.textTitle);
        TextView textDescr = (TextView) mView.findViewById(R.id.textDescr);
        mImageView.setImageResource(adapterImg[position]);
        textTitle.setText(adapterTextTitle[position]);
        textDescr.setText(adapterTextDescr[position]);
        Button btnStart = (Button) mView.findViewById(R.id.btnStart);
        // Index 5 is the last of the six pages. INVISIBLE, unlike GONE, keeps the button's space,
        // so every page has the same layout.
        if (position == 5)
            btnStart.setVisibility(View.VISIBLE);
        else
            btnStart.setVisibility(View.INVISIBLE);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK removes the existing task, so Back from login
                // does not return to the tutorial.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        return mView;
    }
}
