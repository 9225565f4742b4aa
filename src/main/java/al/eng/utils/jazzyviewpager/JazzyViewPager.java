package al.eng.utils.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A pager with a page transition effect. FlipHorizontal turns the pages about their vertical axis
 * like the two sides of a card.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, FlipHorizontal
    }

    private static final PageTransformer FLIP_HORIZONTAL = new PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(-position * page.getWidth());
            page.setRotationY(180f * position);
            page.setVisibility(Math.abs(position) < 0.5f ? View.VISIBLE : View.INVISIBLE);
        }
    };

    private final HashMap<Integer, Object> objects = new HashMap<>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        setPageTransformer(false, effect == TransitionEffect.FlipHorizontal ? FLIP_HORIZONTAL : null);
    }

    /**
     * Records the adapter's object for a page position.
     */
    public void setObjectForPosition(Object obj, int position) {
        objects.put(position, obj);
    }
}
