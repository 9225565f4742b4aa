/*
 * Pages a list of award image paths four per page. Each page is an AwardsImageFragment that
 * receives its page index and the full list.
 */
package al.eng.adapters;

import al.eng.fragments.AwardsImageFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class AwardsPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> arrayImages;
    private int pages;

    public AwardsPagerAdapter(FragmentManager fm, ArrayList<String> arrayImages) {
        super(fm);
        pages = arrayImages.size()/4;
        // Rounds up: 9 images give 9/4 = 2 with a remainder of 1, so 3 pages; 8 images give
        // exactly 2; an empty list gives 0 pages.
        pages = (arrayImages.size()%4>0)?pages+1:pages;
        this.arrayImages = arrayImages;
    }
    @Override
    public Fragment getItem(int position) {
        return AwardsImageFragment.newInstance(position,arrayImages);
    }

    @Override
    public int getCount()
    {
        return pages;
    }
    public void setArrayImages(ArrayList<String> arrayImages) {
        // Recomputes the page count with the same rounding as the constructor before swapping in
        // the new list.
        pages = arrayImages.size()/4;
        pages = (arrayImages.size()%4>0)?pages+1:pages;
        this.arrayImages = arrayImages;
    }
}
