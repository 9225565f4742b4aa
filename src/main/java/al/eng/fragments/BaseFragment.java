package al.eng.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

    // We define these static functions here so that they can be accesible fom sub Fragments either
    // which call this superclass BaseFragment.

    public static void showHideViews(View showView, final View hideView) {

        // Cross-fades two views over 300 ms. Either view may be null and is then skipped.
        int mShortAnimationDuration = 300;

        // this is a way to make some sort of Fade in/out where one view fades out and another
        // fades in. You need to have 2 views, 1 at the beginning that will fade out in time and
        // another just after it in the foreground so it can fade in and show to the user.

        if (showView != null) {

            // Alpha is reset to 0 first, so a view left at 0 by an earlier hide fades in from
            // transparent.
            showView.setAlpha(0f);
            showView.setVisibility(View.VISIBLE);
            showView.animate().alpha(1f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(null);
        }

        if (hideView != null) {
            hideView.animate()
                    .alpha(0f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // GONE is set only after the fade so the view stays visible while
                            // fading. Its alpha stays 0 afterwards.
                            hideView.setVisibility(View.GONE);
                            hideView.clearAnimation();
                        }
                    });
        }

    }


}
