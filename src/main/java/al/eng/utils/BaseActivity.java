package al.eng.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;

public class BaseActivity extends AppCompatActivity {
	public static void showHideViews(View showView, View hideView) {
		int shortAnimationDuration = 300;

		if (showView != null) {
			// Alpha is zeroed before the view becomes visible, so it fades in from transparent
			// instead of flashing at full opacity first.
			showView.setAlpha(0f);
			showView.setVisibility(View.VISIBLE);
			// The view's animator is reused, so clearing the listener stops an earlier fade-out
			// listener from setting this view GONE. It is cleared first: alpha() cancels a running
			// fade-out, which calls the listener set at that moment.
			showView.animate().setListener(null).alpha(1f).setDuration(shortAnimationDuration);
		}
		if (hideView != null) {
			hideView.animate().alpha(0f)
					.setDuration(shortAnimationDuration)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							hideView.setVisibility(View.GONE);
							hideView.clearAnimation();
						}
					});
		}
	}
	
    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop so each visible period is
        // tracked once.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
