/*
 * Builds a row of tappable star images inside an existing LinearLayout and keeps it in step with a
 * rating. Each constructor looks up the container by id, then adds nrOfStars grey stars that share
 * the row equally. setData and setRating light the first stars yellow and leave the rest grey.
 * After listenToClicks, tapping a star sets rating to its position and passes that value to the
 * attached post, if there is one. All methods share arrayOfStars, so any of them can run only
 * after construction.
 */
package al.eng.utils;

import al.eng.model.TimelinePostModel;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class StarView {

    /**
     * Stars in display order: index i is star number i+1, so a rating r lights indices 0 to r-1.
     */
    ImageView  [] arrayOfStars;
    int        nrOfStars;
    int        starGrey;
    int        starYellow;
    /**
     * Starts at 0 and changes only through setRating or a tap; setData leaves it untouched.
     */
    int        rating = 0;
    LinearLayout container;
    View.OnClickListener mListener;
    /**
     * Stays null until setData is called; while it is null, taps update the stars and rating but
     * reach no post.
     */
    TimelinePostModel data;

    /**
     * holderId must name a LinearLayout in the activity's current content view. The stars are
     * appended after any children it already holds, each with weight 1 so they split the free
     * width evenly; an nrOfStars of 0 gives an empty row.
     */
    private StarView (Activity context, int holderId, int starGrey, int starYellow , int nrOfStars){
        super();
        this.arrayOfStars = new ImageView [nrOfStars];
        this.nrOfStars = nrOfStars;
        this.starGrey = starGrey;
        this.starYellow = starYellow;
        this.container = (LinearLayout)context.findViewById(holderId);


        for (int i = 0; i < nrOfStars; i++) {

            ImageView star = new ImageView(context);
            star.setImageResource(starGrey);
            star.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            arrayOfStars[i] = star;
            container.addView(star);
        }

    }

    /**
     * Builds the row the same way as the activity constructor, but looks up the container in the
     * dialog and creates the stars with the dialog's context.
     */
    public StarView (Dialog dialog,int holderId, int starGrey, int starYellow, int nrOfStars){
	        super();
	        this.arrayOfStars = new ImageView [nrOfStars];
	        this.nrOfStars = nrOfStars;
	        this.starGrey = starGrey;
	        this.starYellow = starYellow;
	        this.container = (LinearLayout)dialog.findViewById(holderId);


	        for (int i = 0; i < nrOfStars; i++) {

	            ImageView star = new ImageView(dialog.getContext());
	            star.setImageResource(starGrey);
	            star.setLayoutParams(new LinearLayout.LayoutParams(
	                    LinearLayout.LayoutParams.WRAP_CONTENT,
	                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	            arrayOfStars[i] = star;
	            container.addView(star);
	        }

	    }



    /**
     * The only route to the private activity constructor.
     */
    public static StarView addStarViewToParentLinear (Activity context, int holderId,
                                                      int starGrey, int starYellow,int nrOfStars){

            return new StarView(context,holderId, starGrey, starYellow, nrOfStars);
    }

    /**
     * Shows the average rating of the given post.
     * @param data the post
     */

    public void setData (TimelinePostModel data) {
        this.data = data;

        // Stars below the post's average turn yellow and the rest grey; with five stars and an
        // average of 3, indices 0 to 2 are yellow and 3 and 4 are grey.
        for (int j = 0; j < nrOfStars; j++){

            if (j < data.getAverageRating()){

                arrayOfStars[j].setImageResource(starYellow);

            }else {
                arrayOfStars[j].setImageResource(starGrey);

            }


        }

    }



    public void setRating (int rating) {

        this.rating = rating;

        for (int j = 0; j < nrOfStars; j++){

            // A rating of 0 leaves every star grey; a rating above nrOfStars lights them all.
            if (j < rating){

                arrayOfStars[j].setImageResource(starYellow);

            }else {
                arrayOfStars[j].setImageResource(starGrey);

            }


        }

    }

    public void listenToClicks (){

        // in this section we handle the click on the stars
        mListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                for (int i =0; i<nrOfStars; i++){

                    // The view is matched by identity, so only this row's stars can set a rating;
                    // a tap on star index 2 gives a rating of 3.
                    if (v == arrayOfStars[i]){

                        // check the star which was clicked
                        rating = i+1;
                        if (data != null){
                            data.setUserRate(rating);
                        }

                        // update the stars
                        for (int j = 0; j < nrOfStars; j++){

                            // j <= i lights the tapped star and every star before it; tapping
                            // index 1 of five lights stars 0 and 1.
                            if (j <= i){

                                arrayOfStars[j].setImageResource(starYellow);
                            }else {

                                arrayOfStars[j].setImageResource(starGrey);
                            }


                        }


                    }
                }
            } };



        // Until this runs, the stars ignore taps; calling it again gives each star a new listener.
        for (ImageView star : arrayOfStars) {
            star.setOnClickListener(mListener);
        }
    }

    public int getRating () {

        return rating;
    }


}
