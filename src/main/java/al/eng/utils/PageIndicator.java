package al.eng.utils;

import android.support.v4.view.ViewPager;

/**
 * This interface defines the methods needed to be a page indicator and to be bound to a
 * view pager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Bind the indicator to a view pager.
	 * 
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a view pager.
	 * 
	 * @param view
	 * @param initialPosition Position at which the indicator will initially be set.
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * Set the current page.
	 * 
	 * @param item
	 */
	void setCurrentItem(int item);

	/**
	 * Set a page change listener.
	 * 
	 * @param listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * 
	 * Notify data set changed
	 */
	void notifyDataSetChanged();

}
