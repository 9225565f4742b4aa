/*
 * Hosts the venues list and the venues map in two stacked containers that form the two faces of
 * one card, and turns the card with a FlipAnimation whenever flipCard is called. onCreate must run
 * before flipCard, since it finds both face views that flipCard hands to the animation.
 */
package al.eng.wineoox.aktiviti;

import al.eng.fragments.VenuesListFragment;
import al.eng.fragments.VenuesMapFragment;
import al.eng.utils.BaseActivity;
import al.eng.utils.FlipAnimation;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.wineoox.R;

/**
 * Venues as a card: the list on the front and the map on the back. Both fragments read "usr" from
 * this intent and call flipCard to turn the card.
 */
public class VenuesActivity extends BaseActivity {

    /**
     * The two faces of the card; both are null until onCreate has run.
     */
    private View cardFront, cardBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venues);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tlb_venues_activity);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        cardFront = findViewById(R.id.venues_list_container);
        cardBack = findViewById(R.id.venues_map_container);

        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // restores both itself, and adding them again would stack duplicates in each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.venues_list_container, VenuesListFragment.newInstance())
                    .add(R.id.venues_map_container, VenuesMapFragment.newInstance())
                    .commit();
        }
    }

    public void flipCard() {
        FlipAnimation flipAnimation = new FlipAnimation(cardFront, cardBack);
        // A front that is GONE is taken to mean the map is showing, so the animation is reversed
        // to turn the card back to the list.
        if (cardFront.getVisibility() == View.GONE) {
            flipAnimation.reverse();
        }
        findViewById(R.id.venues_card).startAnimation(flipAnimation);
    }
}
