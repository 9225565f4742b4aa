/*
 * Shows the profile screen for one wine, whose id arrives as the "wineId" intent extra. onCreate
 * binds the views, creates a WineComunicator that reports back to this activity as both
 * WineListener and ChartInterface, reads the stored user, and sends the profile and chart requests
 * with a name=value session string. onWineProfile stores the result in wineMod and hands it to
 * manageLayoutAccordingToModelWine, which fills every view and attaches most click handlers.
 * onGotChartData keeps three data series in the lines field and draws one line whose points the
 * Views, Check-in and Comments buttons animate onto a chosen series. wineMod, lines, lineData and
 * usrPrefs are the state these callbacks and click handlers share.
 */
package al.eng.wineoox.aktiviti;

import al.eng.ServerComunicator.PostsComunicator;
import al.eng.ServerComunicator.WineComunicator;
import al.eng.adapters.AdapterVintageComparision;
import al.eng.adapters.AdapterWhereToFind;
import al.eng.interfaces.ChartInterface;
import al.eng.interfaces.WineListener;
import al.eng.model.CommentModel;
import al.eng.model.ModelVintageComparision;
import al.eng.model.ModelWine;
import al.eng.model.User;
import al.eng.model.WineModel;
import al.eng.utils.BaseActivity;
import al.eng.utils.Functions;
import al.eng.utils.LoadImageUtil;
import al.eng.utils.RoundedImageView;
import al.eng.utils.SecurePreferences;
import al.eng.utils.StarView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wineoox.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

public class ActivityWineProfile extends BaseActivity implements WineListener, ChartInterface, View.OnClickListener {
    /**
     * The two list views share one screen: lvWhereToFind swaps places with
     * tvInfoPairingWhereToFind under the Info, Pairings and Where tabs, and lvVintageComparision
     * shows the vintage list.
     */
    private ListView lvWhereToFind, lvVintageComparision;
    private LineChartView chartTop;
    /**
     * The three source series from onGotChartData, in the order red, green, orange. The Views
     * button uses index 0, Check-in index 1 and Comments index 2. This stays null until chart data
     * arrives.
     */
    List<Line> lines;
    /**
     * Chart data holding the single line that is shown. changeLineData moves that line's points
     * rather than swapping lines.
     */
    private LineChartData lineData;
    /**
     * The btn* fields are TextViews that act as tab buttons. The selected one gets the pressed
     * background and white text, and the others get the unpressed background and black text.
     */
    private TextView showAll, tvInfoPairingWhereToFind, tvWineryCountryState, tvDenominazioneTitle, tvWineType, tvWineryRating, tvYear,
            tvWineColorName, tvWineName,
            tvWineCountryCity, tvWineGrapeName, tvBuyNowPrice, tvFormatoValue, tvGradeValue, tvAverageRating, tvRatingsCount,
            tvAddReview, tvTotalRatingsWinery, tvWinery, tvTotalWines, tvOneStarCount, tvTwoStarsCount, tvThreeStarsCount, tvFourStarsCount, tvFiveStarsCount, btnInfo, btnWhereToFind,
            btnPairings, btnViews, btnComments, btnCheckin, txtWineAcitivityTitle;
    private RelativeLayout layoutProgress;
    private LinearLayout llAziendaVinicola, llHowYouLikeIt, llListThreeComments, llAwards;

    /**
     * One bar per star level. Each bar's maximum is the total rating count, so its fill shows that
     * level's share.
     */
    private ProgressBar progressWithOneStar, progressWithFiveStars, progressWithFourStars, progressWithThreeStars, progressWithTwoStars;
    /**
     * Set in onWineProfile before the layout is filled. Click handlers read this field, not the
     * value captured by the closure.
     */
    ModelWine wineMod;
    /**
     * mLoadImageUtil loads the bottle photo. loadImageDefWineooxLogo loads the flag, award, and
     * commenter images.
     */
    LoadImageUtil mLoadImageUtil, loadImageDefWineooxLogo;
    WineComunicator wineComunicator;
    /**
     * Rows for the vintage comparison list. It is filled in onCreate and read when the layout is
     * built and when "show all" resizes the list.
     */
    ArrayList<ModelVintageComparision> vintage;
    /**
     * Created in manageLayoutAccordingToModelWine. onActivityResult updates its rating after a
     * review is sent.
     */
    StarView starView;
    private ImageView ivBottle, ivGlassType, ivShare, ivAddToWishlist, ivCountryFlag, ivWineColor;
    /**
     * The logged-in user, deserialised from secure preferences. It supplies the session name, id
     * and token for every request, and it is forwarded as JSON to the screens this one opens.
     */
    User usrPrefs;


    /**
     * Sets up the screen and starts both network requests. The order matters: views are bound
     * before the communicator exists, so its callbacks can write into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wine_profile);
        // Must follow setContentView, because every findViewById here looks in that layout.
        inflateLayoutViews();
        // Creates the communicator and registers this activity for both the profile and the chart
        // callbacks.
        initialiseNeededObjects();

        // The stored "usr" value is a JSON string of User, the same form that is later put into
        // intents with toJson.
        Gson gson = new Gson();
        // The name, key resource and true flag must match every other read of "wineooxUsr", as in
        // the bottle click handler, or the stored value cannot be read back.
        usrPrefs = gson.fromJson((new SecurePreferences(this, "wineooxUsr", getString(R.string.shared_pref_key), true)).getString("usr"), User.class);

        // wineComunicator is created in initialiseNeededObjects and usrPrefs on the line above. Both must
        // exist before these requests go out. The session argument is built as name=value, e.g.
        // "SESS=abc". A missing wineId extra is sent as -1.
        wineComunicator.getWineProfile(getIntent().getIntExtra("wineId", -1), usrPrefs.getSession_name() + "=" + usrPrefs.getSessionId());
        // Uses the same wine id and session string as the profile request. Its result comes to
        // onGotChartData.
        wineComunicator.getChartData(getIntent().getIntExtra("wineId", -1), usrPrefs.getSession_name() + "=" + usrPrefs.getSessionId());
        // manageLayoutAccordingToModelWine builds its adapter from this list, so the list must be
        // filled before the profile callback runs.
        vintage = new ArrayList<>();
        // Builds 18 local rows with years 1993 to 2010 and a rating percentage equal to the loop
        // index. For example, l = 5 gives year 1998 and 5 percent.
        for (int l = 0; l < 18; l++) {
            ModelVintageComparision mvc = new ModelVintageComparision();
            mvc.setVenueId("kot" + l);
            mvc.setRatingNr(5);
            mvc.setRatingPerc(l);
            mvc.setVintagePrice(40);
            mvc.setYear(l + 1993);
            vintage.add(mvc);
        }

    }

    /**
     * Called once from onCreate. It creates the two image loaders and the communicator, and it
     * wires this activity in as the communicator's listener.
     */
    public void initialiseNeededObjects() {
        // The first image loader uses the wine-photo settings. The second uses its default settings.
        mLoadImageUtil = new LoadImageUtil(this, LoadImageUtil.WINE_PHOTO);
        loadImageDefWineooxLogo = new LoadImageUtil(this);
        // The communicator needs this activity as a Context. The two setters then route its
        // profile and chart results back here.
        wineComunicator = new WineComunicator(this);
        wineComunicator.setWineListener(this);
        wineComunicator.setChartInterface(this);
    }

    /**
     * Looks up every view from activity_wine_profile. It attaches only the bottle click listener
     * here, because the other listeners need a loaded wine.
     */
    private void inflateLayoutViews() {
        chartTop = (LineChartView) findViewById(R.id.line_chart);
        layoutProgress = (RelativeLayout) findViewById(R.id.layoutProgress);

        ivBottle = (ImageView) findViewById(R.id.iv_bottle);
        // Attached before any data arrives, which is why onClick checks wineMod for null in the
        // iv_bottle case.
        ivBottle.setOnClickListener(this);
        ivCountryFlag = (ImageView) findViewById(R.id.iv_country_flag);
        ivGlassType = (ImageView) findViewById(R.id.iv_glass_type);
        ivWineColor = (ImageView) findViewById(R.id.iv_wine_color);
        txtWineAcitivityTitle = (TextView) findViewById(R.id.txt_wine_acitivity_title);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        ivAddToWishlist = (ImageView) findViewById(R.id.iv_add_to_wishlist);

        tvInfoPairingWhereToFind = (TextView) findViewById(R.id.tv_info_pairings_where_find);
        tvAddReview = (TextView) findViewById(R.id.tv_add_review);
        tvAverageRating = (TextView) findViewById(R.id.tv_average_rating);
        tvBuyNowPrice = (TextView) findViewById(R.id.tv_buy_now_price);
        tvDenominazioneTitle = (TextView) findViewById(R.id.tv_denominazione_title);
        tvTwoStarsCount = (TextView) findViewById(R.id.tv_dy);
        tvFormatoValue = (TextView) findViewById(R.id.tv_formato_value);
        tvGradeValue = (TextView) findViewById(R.id.tv_grade_value);
        tvFourStarsCount = (TextView) findViewById(R.id.tv_kater);
        tvOneStarCount = (TextView) findViewById(R.id.tv_nje);
        tvFiveStarsCount = (TextView) findViewById(R.id.tv_pese);
        tvRatingsCount = (TextView) findViewById(R.id.tv_ratings_count);
        tvTotalRatingsWinery = (TextView) findViewById(R.id.tv_total_ratings_winery);
        tvTotalWines = (TextView) findViewById(R.id.tv_total_wines);
        tvThreeStarsCount = (TextView) findViewById(R.id.tv_tre);
        tvWineColorName = (TextView) findViewById(R.id.tv_wine_color_name);
        tvWineCountryCity = (TextView) findViewById(R.id.tv_wine_country_city);
        tvWineGrapeName = (TextView) findViewById(R.id.tv_wine_grape_name);
        tvWineName = (TextView) findViewById(R.id.tv_wine_name);
        showAll = (TextView) findViewById(R.id.tv_show_all);
        tvWinery = (TextView) findViewById(R.id.tv_winery);
        tvWineryCountryState = (TextView) findViewById(R.id.tv_winery_country_state);
        tvWineryRating = (TextView) findViewById(R.id.tv_winery_rating);
        tvWineType = (TextView) findViewById(R.id.tv_wine_type);
        tvYear = (TextView) findViewById(R.id.tv_year);

        lvWhereToFind = (ListView) findViewById(R.id.lv_where_to_find);
        lvVintageComparision = (ListView) findViewById(R.id.lv_wine_vintage);

        // These five bars are fixed labels for the histogram rows, from five stars down to one.
        // They are disabled so the user cannot change them.
        RatingBar rb = (RatingBar) findViewById(R.id.rb_me_pese_yje);
        rb.setRating(5);
        rb.setEnabled(false);

        rb = (RatingBar) findViewById(R.id.rb_me_kater_yje);
        rb.setRating(4);
        rb.setEnabled(false);

        rb = (RatingBar) findViewById(R.id.rb_me_tre_yje);
        rb.setRating(3);
        rb.setEnabled(false);

        rb = (RatingBar) findViewById(R.id.rb_me_dy_yje);
        rb.setRating(2);
        rb.setEnabled(false);

        rb = (RatingBar) findViewById(R.id.rb_me_nje_yll);
        rb.setRating(1);
        rb.setEnabled(false);

        // Bound here but given their maximum and progress only after the profile loads.
        progressWithFiveStars = (ProgressBar) findViewById(R.id.progress_with_five_stars);
        progressWithFourStars = (ProgressBar) findViewById(R.id.progress_with_four_stars);
        progressWithThreeStars = (ProgressBar) findViewById(R.id.progress_with_three_stars);
        progressWithTwoStars = (ProgressBar) findViewById(R.id.progress_with_two_stars);
        progressWithOneStar = (ProgressBar) findViewById(R.id.progress_with_one_star);

        btnCheckin = (TextView) findViewById(R.id.btn_checkin);
        btnComments = (TextView) findViewById(R.id.btn_comments);
        btnInfo = (TextView) findViewById(R.id.btn_info);
        btnViews = (TextView) findViewById(R.id.btn_views);
        btnWhereToFind = (TextView) findViewById(R.id.btn_where_to_find);
        btnPairings = (TextView) findViewById(R.id.btn_pairings);

        llHowYouLikeIt = (LinearLayout) findViewById(R.id.ll_how_you_like_it);
        llListThreeComments = (LinearLayout) findViewById(R.id.list_three_comments);
        llAwards = (LinearLayout) findViewById(R.id.ll_awards);
        llAziendaVinicola = (LinearLayout) findViewById(R.id.ll_azienda_vinicola);
    }

    /**
     * Fills the whole screen from one loaded wine and attaches the handlers that depend on it. A
     * null wine closes the screen instead.
     */
    private void manageLayoutAccordingToModelWine(final ModelWine wine) {
        // Nothing below runs for null. onBackPressed finishes the screen, so no view is filled.
        if ( wine == null ) {
            onBackPressed();
        }else {
            // The toolbar becomes the action bar with its title hidden and the up arrow shown.
            // onOptionsItemSelected handles that arrow as back.
            Toolbar toolbar = (Toolbar) findViewById(R.id.tlb_wineoox_wine_profile);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Wine names and other server strings go through Html.fromHtml, so markup and entities
            // show as formatted text and not as raw tags.
            txtWineAcitivityTitle.setText(Html.fromHtml(wine.getWineName()));
            // Shares plain text made of the wine name, the photo URL and a fixed share link, one
            // per line, through any app that accepts ACTION_SEND.
            ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, wine.getWineName() + " \n" + wine.getUrlWinePhoto() + " \n" + getString(R.string.url_to_share));
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
            });
            // Hides the loading overlay once profile data is ready to show.
            layoutProgress.setVisibility(View.GONE);
            mLoadImageUtil.loadBitmapToImageView(ivBottle, wine.getUrlWinePhoto());
            loadImageDefWineooxLogo.loadBitmapToImageView(ivCountryFlag, wine.getUrlWineryStateFlag());

            // Both helpers map numeric ids to local drawables, and unknown ids get a fallback
            // image. See their switch statements.
            decideWhichWineTypeImageShouldBeSet(wine.getWineTypeId());

            decideWhichGlassShouldBeSet(wine.getRecommendedGlassId());

            // Each prize id adds one image to llAwards. An empty list passes 124563, which matches
            // no case, so the default branch adds three images.
            if (wine.getUrlPrizesPhotos().size() > 0) {
                for (Integer i : wine.getUrlPrizesPhotos()) {
                    decideWhichAwardShouldBeLoaded(i);
                }
            } else {
                decideWhichAwardShouldBeLoaded(124563);
            }

            // Appending "" turns the number into text. Passing a bare int to setText would be read
            // as a string resource id.
            tvYear.setText(wine.getProductionYear() + "");
            tvWineType.setText(Html.fromHtml(wine.getWineryName()));
            tvWineryRating.setText(wine.getAverageRatingOfWinery() + "");
            tvWinery.setText(Html.fromHtml(wine.getWineryName()));
            // Opens CommentActivity with the wine id and the user as JSON.
            tvAddReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bnd = new Bundle();
                    bnd.putInt("wineId", wine.getWineId());
                    bnd.putString("usr", (new Gson()).toJson(usrPrefs));
                    Intent i = new Intent(ActivityWineProfile.this, CommentActivity.class);
                    i.putExtras(bnd);
                    startActivity(i);
                }
            });
            // Formats to two decimals with at least one integer digit. For example, 3.456 becomes
            // "3.46" and 0.5 becomes "0.50".
            NumberFormat formatter = new DecimalFormat("#0.00");
            tvAverageRating.setText("" + formatter.format(wine.getAverageRating()));
            tvBuyNowPrice.setText("€" + wine.getBuyPrice());
            tvDenominazioneTitle.setText(Html.fromHtml(wine.getDenomination()));
            // The per-star count array runs from index 0 for one star to index 4 for five stars.
            // The array must hold at least five entries.
            tvOneStarCount.setText("" + wine.getCountRatingsPerNumberOfStars()[0]);
            tvTwoStarsCount.setText("" + wine.getCountRatingsPerNumberOfStars()[1]);
            tvThreeStarsCount.setText("" + wine.getCountRatingsPerNumberOfStars()[2]);
            tvFourStarsCount.setText("" + wine.getCountRatingsPerNumberOfStars()[3]);
            tvFiveStarsCount.setText("" + wine.getCountRatingsPerNumberOfStars()[4]);
            tvFormatoValue.setText("" + wine.getFormatValue());
            tvGradeValue.setText(wine.getAlcoholDegree() + "%");
            tvRatingsCount.setText(wine.getRatingsCount() + " " + getString(R.string.ratings_wine_profile));
            tvTotalRatingsWinery.setText("(" + wine.getCountRatingsOfWinery() + " " + getString(R.string.ratings_wine_profile) + ")");
            tvTotalWines.setText("" + wine.getWineryCountWines());
            tvWineColorName.setText(Html.fromHtml(wine.getWineType()));
            tvWineCountryCity.setText(Html.fromHtml(wine.getWineryRegion() + ", " + wine.getWineryState()));
            tvWineGrapeName.setText(Html.fromHtml(wine.getGrapeName()));
            tvWineName.setText(Html.fromHtml(wine.getWineName()));
            tvInfoPairingWhereToFind.setText(Html.fromHtml(wine.getInfo()));
            tvWineryCountryState.setText(Html.fromHtml(wine.getWineryRegion() + ", " + wine.getWineryState()));
            ivAddToWishlist.setOnClickListener(this);
            // The default icon is not changed here, so only wines already in the wishlist get the
            // remove icon at load time.
            if (wine.isWishlist()) {
                ivAddToWishlist.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bookmark_remove));
            }

            // All five bars share the total rating count as their maximum. With 10 ratings and 4
            // five-star ratings, the five-star bar is 40 percent full. A total of zero leaves
            // every bar empty.
            progressWithFiveStars.setMax(wine.getRatingsCount());
            progressWithFourStars.setMax(wine.getRatingsCount());
            progressWithThreeStars.setMax(wine.getRatingsCount());
            progressWithTwoStars.setMax(wine.getRatingsCount());
            progressWithOneStar.setMax(wine.getRatingsCount());
            progressWithFiveStars.setProgress(wine.getCountRatingsPerNumberOfStars()[4]);
            progressWithFourStars.setProgress(wine.getCountRatingsPerNumberOfStars()[3]);
            progressWithThreeStars.setProgress(wine.getCountRatingsPerNumberOfStars()[2]);
            progressWithTwoStars.setProgress(wine.getCountRatingsPerNumberOfStars()[1]);
            progressWithOneStar.setProgress(wine.getCountRatingsPerNumberOfStars()[0]);

            // Where tab: shows the venue list in place of the info text and marks this button as
            // selected.
            btnWhereToFind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // REMOVING BACKGROUND FROM ALL BUTTONS
                    lvWhereToFind.setVisibility(View.VISIBLE);
                    tvInfoPairingWhereToFind.setVisibility(View.GONE);
                    btnInfo.setBackgroundResource(R.drawable.red_unpressed_round_btn);
                    btnInfo.setTextColor(Color.parseColor("#000000"));
                    btnPairings.setBackgroundResource(R.drawable.red_unpressed_round_btn);
                    btnPairings.setTextColor(Color.parseColor("#000000"));
                    // SETTING THE BG TO BUTTON WHERE
                    btnWhereToFind.setBackgroundResource(R.drawable.red_pressed_round_btn);
                    btnWhereToFind.setTextColor(Color.parseColor("#ffffff"));

                    // A null venue list shows a "no data" toast. performClick then switches back
                    // to the Info tab, so the screen never stays on an empty list.
                    if (wineMod.getWhereToFind() == null) {
                        Toast.makeText(ActivityWineProfile.this, getString(R.string.no_data), Toast.LENGTH_LONG).show();
                        // performClick runs btnInfo's listener, which is attached further down in
                        // this method. By the time a user can tap Where, that listener is already
                        // in place.
                        btnInfo.performClick();
                    } else {
                        AdapterWhereToFind adapter = new AdapterWhereToFind(ActivityWineProfile.this, R.layout.item_venue, wineMod.getWhereToFind());
                        lvWhereToFind.setAdapter(adapter);
                    }
                }
            });


            // The adapter gets all rows, but the list's layout height decides how many are visible
            // until "show all" enlarges it.
            AdapterVintageComparision adp = new AdapterVintageComparision(this, R.layout.item_vintage, vintage);
            lvVintageComparision.setAdapter(adp);
            // The show-all link appears only with more than three rows. With three or fewer it
            // keeps its layout visibility.
            if (vintage.size() > 3) {
                showAll.setVisibility(View.VISIBLE);
            }
            // Expands the list to fit every row, then hides the link. The link can only be used
            // once per screen.
            showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(ActivityWineProfile.this, "u hap", Toast.LENGTH_LONG).show();

                    // The list's height is set from the row count, so all rows show without the
                    // list scrolling by itself.
                    ViewGroup.LayoutParams list = lvVintageComparision.getLayoutParams();
                    final float scale = getResources().getDisplayMetrics().density;
                    // Each row is 58 dp, converted to pixels with the screen density and rounded
                    // by adding 0.5 before truncating. For example, 18 rows at density 2.0 give 18
                    // × 58 × 2 + 0.5 = 2088.5, which truncates to 2088 px.
                    int pixels = (int) (vintage.size() * 58 * scale + 0.5f);
                    list.height = pixels;
                    lvVintageComparision.setLayoutParams(list);
                    ActivityWineProfile.this.showAll.setVisibility(View.GONE);
                }
            });
            // Tapping a vintage row shows its row id in a toast.
            lvVintageComparision.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Toast.makeText(ActivityWineProfile.this, id + "", Toast.LENGTH_LONG).show();
                }
            });

            //THIS SETS THE INFO VISIBLE AFTER YOU CLICK BUTTON INFO
            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lvWhereToFind.setVisibility(View.GONE);
                    tvInfoPairingWhereToFind.setVisibility(View.VISIBLE);
                    btnWhereToFind.setBackgroundResource(R.drawable.red_unpressed_round_btn);
                    btnWhereToFind.setTextColor(Color.parseColor("#000000"));
                    btnPairings.setBackgroundResource(R.drawable.red_unpressed_round_btn);
                    btnPairings.setTextColor(Color.parseColor("#000000"));
                    btnInfo.setBackgroundResource(R.drawable.red_pressed_round_btn);
                    btnInfo.setTextColor(Color.parseColor("#ffffff"));
                    tvInfoPairingWhereToFind.setText(Html.fromHtml(wine.getInfo()));
                }
            });
            // Pairings tab: reuses the same text view as Info, shows the wine's pairings text in
            // it, and marks this button as selected.
            btnPairings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lvWhereToFind.setVisibility(View.GONE);
                    tvInfoPairingWhereToFind.setVisibility(View.VISIBLE);
                    btnWhereToFind.setBackgroundResource(R.drawable.red_unpressed_round_btn);
                    btnWhereToFind.setTextColor(Color.parseColor("#000000"));
                    btnInfo.setBackgroundResource(R.drawable.red_unpressed_round_btn);
                    btnInfo.setTextColor(Color.parseColor("#000000"));
                    btnPairings.setBackgroundResource(R.drawable.red_pressed_round_btn);
                    btnPairings.setTextColor(Color.parseColor("#ffffff"));
                    tvInfoPairingWhereToFind.setText(Html.fromHtml(wine.getPairings()));
                }
            });
            // Views tab: recolours the three chart buttons and animates the chart to the red
            // series at index 0.
            btnViews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnComments.setBackgroundResource(R.drawable.red_unpressed_round_btn);
                    btnComments.setTextColor(Color.parseColor("#000000"));
                    btnCheckin.setBackgroundResource(R.drawable.red_unpressed_round_btn);
                    btnCheckin.setTextColor(Color.parseColor("#000000"));
                    btnViews.setBackgroundResource(R.drawable.red_pressed_round_btn);
                    btnViews.setTextColor(Color.parseColor("#ffffff"));

                    // lines is assigned only in onGotChartData, so these tab handlers do nothing
                    // until chart data has arrived.
                    if (lines != null) changeLineData(lines.get(0).getColor(), lines.get(0));
                }
            });

            // Comments tab: animates the chart to the orange series at index 2.
            btnComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnViews.setBackgroundResource(R.drawable.red_unpressed_round_btn);
                    btnViews.setTextColor(Color.parseColor("#000000"));
                    btnCheckin.setBackgroundResource(R.drawable.red_unpressed_round_btn);
                    btnCheckin.setTextColor(Color.parseColor("#000000"));
                    btnComments.setBackgroundResource(R.drawable.red_pressed_round_btn);
                    btnComments.setTextColor(Color.parseColor("#ffffff"));

                    if (lines != null) changeLineData(lines.get(2).getColor(), lines.get(2));

                }
            });

            // Check-in tab: animates the chart to the green series at index 1.
            btnCheckin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnComments.setBackgroundResource(R.drawable.red_unpressed_round_btn);
                    btnComments.setTextColor(Color.parseColor("#000000"));
                    btnViews.setBackgroundResource(R.drawable.red_unpressed_round_btn);
                    btnViews.setTextColor(Color.parseColor("#000000"));
                    btnCheckin.setBackgroundResource(R.drawable.red_pressed_round_btn);
                    btnCheckin.setTextColor(Color.parseColor("#ffffff"));

                    if (lines != null) changeLineData(lines.get(1).getColor(), lines.get(1));

                }
            });

            // Opens the review screen with the whole wine as JSON. Request code 321 is matched in
            // onActivityResult.
            llHowYouLikeIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ActivityWineProfile.this, SendReviewActivity.class);
                    i.putExtra("wineProfile", (new Gson()).toJson(wineMod));
                    startActivityForResult(i, 321);
                }
            });

            // The star view is added inside llHowYouLikeIt and is kept in starView so onActivityResult
            // can update it after a review.
            starView = StarView.addStarViewToParentLinear(this, R.id.ll_how_you_like_it, R.drawable.red_empty_star, R.drawable.red_full_star, 5);
            // Shows the user's own earlier rating of this wine in the new star view.
            starView.setRating(wine.getUserRated());
            // Only the first comment is shown, and only when its username is non-empty. Any
            // exception, such as from an empty or null comment list, is logged and the layout's
            // existing content in llListThreeComments stays.
            try {
                CommentModel cm = wine.getComments().get(0);
                if (cm.getUsername() != null && !cm.getUsername().equals("")) {
                    llListThreeComments.removeAllViews();
                    llListThreeComments.addView(createCommentView(wine.getComments().get(0)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Opens the producer screen with the user as JSON and this wine's winery id.
            llAziendaVinicola.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(ActivityWineProfile.this, ProducerActivity.class);
                    i.putExtra("usr", (new Gson()).toJson(usrPrefs));
                    i.putExtra("winery_id", wine.getWineryId());
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Handles the return from the review screen started with request code 321.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 321:
                // Both the request code and the result code must be 321. Then the "review" extra,
                // or 0 when it is absent, becomes the shown star rating.
                if (resultCode == 321) {
                    starView.setRating(data.getIntExtra("review", 0));
                }
                break;
        }
    }

    /**
     * Builds the chart from server data. linesValues must hold at least three series, and series 1
     * and 2 must be at least as long as series 0, because later animations index them by series
     * 0's length.
     */
    @Override
    public void onGotChartData(ArrayList<ArrayList<PointValue>> linesValues, ArrayList<AxisValue> axisValues) {
        // With null data nothing is drawn and lines stays null, so the chart tab buttons do
        // nothing.
        if (linesValues != null) {

            // The three sources are cubic lines that label only the selected point. They are kept
            // in the lines field and never added to the chart themselves.
            Line line = new Line(linesValues.get(0));
            line.setColor(ChartUtils.COLOR_RED).setCubic(true).setHasLabelsOnlyForSelected(true);
            Line line2 = new Line(linesValues.get(1));
            line2.setColor(ChartUtils.COLOR_GREEN).setCubic(true).setHasLabelsOnlyForSelected(true);
            Line line3 = new Line(linesValues.get(2));
            line3.setColor(ChartUtils.COLOR_ORANGE).setCubic(true).setHasLabelsOnlyForSelected(true);
            lines = new ArrayList<>();
            lines.add(line);
            lines.add(line2);
            lines.add(line3);

            // The shown line starts flat: one point per x position of series 0, all at y = 0, each
            // labelled "123". The animation at the end then lifts it to the first series.
            List<PointValue> values = new ArrayList<>();
            for (int l = 0; l < linesValues.get(0).size(); l++) {
                PointValue pv = new PointValue(l, 0);
                pv.setLabel("123".toCharArray());
                values.add(pv);
            }
            // line3 now refers to the shown line and no longer to the orange series. The orange
            // series is still reachable through lines.get(2).
            line3 = new Line(values);
            line3.setHasLabelsOnlyForSelected(true);
            line3.setColor(ChartUtils.COLOR_RED).setCubic(true);
            // This local list shadows the field. It holds only the shown line, while the field
            // keeps the three source series.
            List<Line> lines = new ArrayList<>();
            lines.add(line3);
            lineData = new LineChartData(lines);
            lineData.setAxisXBottom(new Axis(axisValues).setHasSeparationLine(false));
            lineData.setAxisYLeft(new Axis().setHasLines(true).setHasSeparationLine(false));

            chartTop.setLineChartData(lineData);
            // Turning off automatic viewport calculation keeps the fixed viewport set below, so
            // animated values do not rescale the axes.
            chartTop.setViewportCalculationEnabled(false);
            chartTop.setValueSelectionEnabled(true);

            // Finds the highest y over all three series, so the fixed viewport fits whichever
            // series is shown.
            float maxVal = 0;

            for (ArrayList<PointValue> all : linesValues) {
                for (PointValue p : all) {
                    if (p.getY() > maxVal)
                        maxVal = p.getY();
                }
            }
            // Viewport takes left, top, right, bottom. With a maximum of 80 and 12 points, x runs
            // from 0 to 12 and y from -10 to 100, which leaves room above the peak and below zero.
            Viewport v = new Viewport(0, maxVal + 20, linesValues.get(0).size(), -10f);
            chartTop.setMaximumViewport(v);
            chartTop.setCurrentViewport(v);
            // A null zoom type turns off zooming, so the viewport stays fixed.
            chartTop.setZoomType(null);
            // Animates the flat line onto series 0 and colours it red, which matches what the
            // Views tab shows.
            changeLineData(line3.getColor(), line);

        }
    }

    /**
     * Retargets every point of the single displayed line to the matching point of target and
     * recolours it. The loop runs over the displayed line's size, so target must have at least that
     * many points.
     */
    private void changeLineData(int color, Line target) {

        // Cancelling first stops any running transition, so the new targets start from the points'
        // current positions.
        chartTop.cancelDataAnimation();
        Line line = lineData.getLines().get(0);
        line.setColor(color);
        for (int g = 0; g < line.getValues().size(); g++) {
            line.getValues().get(g).setTarget(target.getValues().get(g).getX(), target.getValues().get(g).getY());
            line.getValues().get(g).setLabel(target.getValues().get(g).getLabel());
        }
        // Animates every point from its current value to the target set above over 300 ms.
        chartTop.startDataAnimation(300);
    }

    // views
    public View createCommentView(final CommentModel comment) {
        // Builds one comment row from comment_item. It is inflated without a parent, and each
        // field is filled in its own try block, so one failing field leaves the others set.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.comment_item, null);

        // Tapping the row opens that commenter's UserActivity. The bundle is this screen's launch
        // extras with the user JSON and "user_x_id" added.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bnd = getIntent().getExtras();
                Intent mIntentFriends = new Intent(ActivityWineProfile.this, UserActivity.class);
                bnd.putString("usr", (new Gson()).toJson(usrPrefs));
                bnd.putString("user_x_id", comment.getUserid() + "");
                mIntentFriends.putExtras(bnd);
                ActivityWineProfile.this.startActivity(mIntentFriends);
            }
        });

        RoundedImageView imgvFriendPhoto = (RoundedImageView) v.findViewById(R.id.imgv_friend_image_comment);
        TextView friendName = (TextView) v.findViewById(R.id.tv_friend_name_comment);
        // The photo path goes through Functions.getIMGPathInHTTPProtocol before loading, and any
        // failure is only logged.
        try {
            loadImageDefWineooxLogo.loadBitmapToImageView(imgvFriendPhoto, Functions.getIMGPathInHTTPProtocol(comment.getUserPhotoUrl()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Html.fromHtml renders markup in the username, and the comment text below is handled the
        // same way.
        try {
            friendName.setText(Html.fromHtml(comment.getUsername()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView commentTv = (TextView) v.findViewById(R.id.tv_friend_comment);
        TextView timeOfComment = (TextView) v.findViewById(R.id.tv_comment_time);

        try {
            commentTv.setText(Html.fromHtml(comment.getComment()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            timeOfComment.setText(Functions.getTimeOfEventFromNow(comment.getCommentdate(), getApplicationContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }


        return v;
    }

    /**
     * Inflates one award row and loads the image at url into it through the default loader. A
     * failed load is logged and the row is still returned.
     */
    private View createAwardView(String url) {

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_awards, null);
        ImageView iv = (ImageView) v.findViewById(R.id.single_award);
        try {
            loadImageDefWineooxLogo.loadBitmapToImageView(iv, Functions.getIMGPathInHTTPProtocol(url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Appends award images to llAwards without clearing it. Ids 1 to 16 each add one image, and
     * any other id adds three.
     */
    public void decideWhichAwardShouldBeLoaded(int i) {
        switch (i) {
            case 1:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/5-grappoli.png"));
                break;
            case 2:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/bibenda.png"));
                break;
            case 3:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/corona-folden-star.png"));
                break;
            case 4:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/d'agata-comparini.png"));
                break;
            case 5:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/decanter-world-wine-awards.png"));
                break;
            case 6:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/espresso.png"));
                break;
            case 7:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/hachette.png"));
                break;
            case 8:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/luca-maroni.png"));
                break;
            case 9:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/merano-wine-festival.png"));
                break;
            case 10:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/robert-parker.png"));
                break;
            case 11:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/the-wine-advocate.png"));
                break;
            case 12:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/tre-bicchieri-gambero-rosso.png"));
                break;
            case 13:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/veronelli-super-3-stelle.png"));
                break;
            case 14:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/vinitaly.png"));
                break;
            case 15:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/vitigno-italia.png"));
                break;
            case 16:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/wine-spectator.png"));
                break;
            // Any id outside 1 to 16 lands here, including the 124563 passed for an empty prize
            // list, and adds three images in place of one.
            default:
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/wine-spectator.png"));
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/vitigno-italia.png"));
                llAwards.addView(createAwardView("http://vinoapp.example/application/mobile-app/premi-riconoscimenti/decanter-world-wine-awards.png"));
                break;
        }

    }

    /**
     * The home item is the toolbar's up arrow, which was enabled when the layout was filled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Goes back, and the item is still passed to super below, so super also sees it.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty. This screen takes its profile through the ModelWine overload of onWineProfile.
     */
    @Override
    public void onWineProfile(WineModel wineModel) {

    }

    /**
     * Maps the recommended glass id to a glass icon. Ids 1 to 4 each have an icon, and any other
     * id, such as 0, shows the same icon as 3.
     */
    public void decideWhichGlassShouldBeSet(int i) {
        switch (i) {
            case 1:
                ivGlassType.setImageResource(R.drawable.bicchiere_icon_2);
                break;
            case 2:
                ivGlassType.setImageResource(R.drawable.bicchiere_icon);
                break;
            case 3:
                ivGlassType.setImageResource(R.drawable.bicchiere_icon_3);
                break;
            case 4:
                ivGlassType.setImageResource(R.drawable.bicchiere_icon_4);
                break;
            default:
                ivGlassType.setImageResource(R.drawable.bicchiere_icon_3);
                break;
        }
    }

    /**
     * Maps the wine type id to an icon. Only the ids listed have their own image. Id 13 and any id
     * not listed get the same fallback icon.
     */
    public void decideWhichWineTypeImageShouldBeSet(int i) {
        switch (i) {
            case 11:
                ivWineColor.setImageResource(R.drawable.white_wine);
                break;
            case 12:
                ivWineColor.setImageResource(R.drawable.red_wine);
                break;
            case 26:
                ivWineColor.setImageResource(R.drawable.ic_wine_rose);
                break;
            case 27:
                ivWineColor.setImageResource(R.drawable.ic_vino_spumante);
                break;
            case 28:
                ivWineColor.setImageResource(R.drawable.ic_vino_dolce);
                break;
            case 29:
                ivWineColor.setImageResource(R.drawable.ic_acqua);
                break;
            case 82:
                ivWineColor.setImageResource(R.drawable.ic_birra);
                break;
            case 13:
                ivWineColor.setImageResource(R.drawable.ic_altro);
                break;
            default:
                ivWineColor.setImageResource(R.drawable.ic_altro);
                break;
        }
    }

    /**
     * Profile callback from the communicator. It fills the screen, then posts a captured photo
     * when one was passed in.
     */
    @Override
    public void onWineProfile(ModelWine wineMod) {
        // A null result leaves the screen and shows an error toast.
        if ( wineMod == null ) {
            onBackPressed();
            Toast.makeText(ActivityWineProfile.this, getString(R.string.error), Toast.LENGTH_LONG).show();
        } else {
            // Stored before the layout is built, because the handlers attached there read wineMod.
            this.wineMod = wineMod;
            manageLayoutAccordingToModelWine(wineMod);
            // A non-empty CAPTURE_PHOTO_PATH extra makes this screen post that file together with
            // the loaded wine, tagged "recognize". The extra is then dropped, so that a recreated
            // screen does not post it again.
            if ( checkIfWineRecognized() ) {
                PostsComunicator postsComunicator = new PostsComunicator(this);
                String path = getIntent().getExtras().getString("CAPTURE_PHOTO_PATH");
                getIntent().removeExtra("CAPTURE_PHOTO_PATH");
                File photoFile = new File(path);
                // Sends the user, the wine, the token, the session string, the photo file and the
                // wine name as post text, tagged "recognize", with 0 and null as the last two
                // arguments.
                postsComunicator.addPost(usrPrefs, wineMod, usrPrefs.getToken(), usrPrefs.getSession_name() + "=" + usrPrefs.getSessionId(), photoFile, wineMod.getWineName(), "recognize", 0, null);
            }
        }
    }

    /**
     * A missing extra reads as "" through the default value, so this returns false.
     */
    private boolean checkIfWineRecognized() {
        return !(getIntent().getExtras().getString("CAPTURE_PHOTO_PATH", "").isEmpty());
    }

    /**
     * Left empty. This screen does not show recommendations.
     */
    @Override
    public void gotWineRecomandation(LinkedList<WineModel> wineModels) {

    }

    /**
     * Shared handler for the wishlist icon and the bottle image.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_to_wishlist:
                // The wishlist listener is attached only after a wine is loaded, so wineMod is set
                // here. The icon and flag flip right away, without waiting for the request to
                // finish.
                if (!wineMod.isWishlist()) {
                    wineComunicator.addToWishList(usrPrefs.getSession_name() + "=" + usrPrefs.getSessionId(), usrPrefs.getToken(), wineMod.getWineId());
                    ivAddToWishlist.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bookmark_remove));
                    wineMod.setWishlist(true);
                } else {
                    wineComunicator.removeFromWishList(usrPrefs.getSession_name() + "=" + usrPrefs.getSessionId(), usrPrefs.getToken(), wineMod.getWineId());
                    ivAddToWishlist.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bookmark_plus));
                    wineMod.setWishlist(false);
                }
                break;
            case R.id.iv_bottle:
                // The bottle listener exists from onCreate onward, so a tap before the profile
                // loads does nothing.
                if (wineMod != null) {
                    Intent mIntentPhotoProfile = new Intent(ActivityWineProfile.this, PhotoProfileWine.class);
                    // Passes the stored user JSON straight from secure preferences, with the same
                    // name and key as in onCreate.
                    mIntentPhotoProfile.putExtra("usr", (new SecurePreferences(this, "wineooxUsr", getString(R.string.shared_pref_key), true)).getString("usr"));
                    mIntentPhotoProfile.putExtra("wineProfile", (new Gson()).toJson(wineMod));
                    // The tapped bottle view is the shared element of the transition, matched by
                    // the name in the name_wine string resource.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, getString(R.string.name_wine));
                    ActivityCompat.startActivity(this, mIntentPhotoProfile, options.toBundle());
                }
                break;
        }
    }
}
