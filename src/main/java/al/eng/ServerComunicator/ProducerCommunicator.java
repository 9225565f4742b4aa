/*
 * Wraps the winery API's producer endpoints. It fetches profiles, comment pages, wine lists,
 * filtered producer listings and news posts, and it sends follow/unfollow flags and new news
 * posts. Every request goes through the one AQuery instance with a JSON content type and the
 * caller's cookie, and most requests also carry an X-CSRF-Token. Each read callback first passes
 * the status code to CallbackResponseValidator.check, which can end the callback early. Successful
 * JSON is mapped key by key onto model objects and handed to the listener registered for that
 * request, or posted on the BusProvider bus for comment pages and vintage years. Listeners must be
 * set through the setters before the matching request is made, because several callbacks call them
 * without a null check.
 */
package al.eng.ServerComunicator;

import al.eng.bus.BusProvider;
import al.eng.interfaces.GetPostDataListener;
import al.eng.interfaces.GetProducerProfile;
import al.eng.interfaces.GetProducerWines;
import al.eng.interfaces.WineryListener;
import al.eng.model.CommentModel;
import al.eng.model.ProducerModel;
import al.eng.model.ProducerWineModel;
import al.eng.model.TimelinePostModel;
import al.eng.utils.Functions;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wineoox.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public request method builds its URL, attaches a fresh AjaxCallback and returns at once.
 * The result arrives later in that callback, never as a return value.
 */
public class ProducerCommunicator {
    /**
     * Builds the AQuery and, inside callbacks, shows toasts and reads string resources such as
     * R.string.all and R.string.follow_producer_error.
     */
    private Context mContext;
    /**
     * Shared by every request method. A progress(...) call on it attaches a loading indicator to
     * the ajax call chained right after it.
     */
    private AQuery aq;
    /**
     * used for getting default producer profile
     */
    GetProducerProfile mGetProducerProfile;
    /**
     * used for getting producer wines
     */
    GetProducerWines mGetProducerWines;
    /**
     * Receives the news posts page from getNewsFromServer, or null when that page is empty or the
     * request fails.
     */
    GetPostDataListener listenerPost;

    /**
     * Action codes for followUnFollowProducer: FOLLOW_PRODUCER sends the "flag" action and
     * UNFOLLOW_PRODUCER sends "unflag".
     */
    public static final int FOLLOW_PRODUCER = 1;
    public static final int UNFOLLOW_PRODUCER = 2;
    /**
     * Receives the results of getWineryProfile and getAllProducers. On a non-200 status both pass
     * null, but only when this is set.
     */
    private WineryListener wineryListener ;
    /**
     * The context is kept for the object's lifetime and also builds the AQuery, so it must be
     * non-null here.
     */
    public ProducerCommunicator(Context ctx) {
        this.mContext = ctx;
        aq = new AQuery(mContext);
    }


    /**
     * Call this before getWineryProfile or getAllProducers, because their success paths invoke the
     * listener without checking it for null.
     */
    public void setWineryComunicatorListener(
            WineryListener listener) {
        this.wineryListener = listener;
    }

    /**
     * The target of getProducerProfile's callback. It is called on every path past the validator,
     * with a null model on failure.
     */
    public void setGetWineryprofile(GetProducerProfile listener) {
        this.mGetProducerProfile = listener;
    }

    /**
     * The target of getProducerWines. It is called only when a 200 response parses fully.
     */
    public void setGetWineryWines(GetProducerWines listener) {
        this.mGetProducerWines = listener;
    }

    /**
     * The target of getNewsFromServer, called on every response that passes the validator.
     */
    public void setListenerPost(GetPostDataListener listenerPost) {
        this.listenerPost = listenerPost;
    }


    /**
     * Maps the first array element onto a ProducerModel. Unlike getProducerProfile, every key is
     * read with a throwing getter, so one missing key aborts the mapping and the listener is not
     * called.
     */
    public void getWineryProfile(final int wineryId, final String cookie) {
        // wineryId is appended as the only query parameter.
        String URL = "https://winery-api.example/api/v1/winery_profile?wineryid=" + wineryId;


        AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
            @Override
            public void callback(String url, JSONArray jarr, AjaxStatus status) {

                // When the validator returns true for this status code, the callback stops here
                // without any toast or listener call.
                if (CallbackResponseValidator.check(mContext, status.getCode()))
                    return;

                // Any status other than 200 that gets past the validator goes to the else branch.
                if (status.getCode() == 200) {
                    // got the winery profile
                    try {
                        // The endpoint answers with an array and only index 0 is read. An empty
                        // array throws JSONException, which is caught below.
                        JSONObject jobj = jarr.getJSONObject(0);
                        ProducerModel producerModel = new ProducerModel();

                        // The id comes from the argument, not from the response.
                        producerModel.setWineryId(wineryId);
                        producerModel.setWineryName(jobj.getString("title"));
                        producerModel.setWineryCountry(jobj.getString("country"));
                        producerModel.setNrWines(jobj.getInt("nrwines"));
                        producerModel.setWineryCity(jobj.getString("city"));
                        producerModel.setNrRatings(jobj.getJSONObject("rating").getInt("count"));
                        // Count and average both come from the nested "rating" object. getInt
                        // truncates a fractional average, so 4.7 is stored as 4.
                        producerModel.setAverageRating(jobj.getJSONObject("rating").getInt("average"));

                        // Skipped when any getter above throws, so a parse error leaves only a
                        // stack trace.
                        wineryListener.onWineryProfileRetrived(producerModel);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    // Shows AjaxStatus.getMessage() and then passes null to the listener if one is
                    // set.
                    Toast.makeText(mContext, status.getMessage(), Toast.LENGTH_LONG).show();
                    if (wineryListener != null) {
                        wineryListener.onWineryProfileRetrived(null);
                    }

                }

            }

        };

        // Headers are set one by one here, and this read sends no CSRF token.
        cb.header("Content-Type", "application/json");
        cb.header("Cookie", cookie);
        // The view loading_bar_layout_winery is AQuery's progress indicator for this call.
        aq.progress(R.id.loading_bar_layout_winery)
                .ajax(URL, JSONArray.class, cb);

    }

    /**
     * Does nothing when toCancel is false. When it is true, AQuery is asked to cancel ongoing ajax
     * work.
     */
    public void cancel(boolean toCancel) {
        if (toCancel) {
            aq.ajaxCancel();
        }

    }

    /**
     * flag and unflag for follow producer
     */
    public void followUnFollowProducer(String producerId, final int actionType, final String cookie, final String token) {
        // Posts a flag change and reports only failures, by toast. Success is silent, and no
        // listener hears about the outcome either way.
        final String URL = "https://winery-api.example/api/v1/flag/flag";
        JSONObject objReq = new JSONObject();

        String flag = "";


        // Any actionType other than the two constants leaves the action as an empty string, and
        // the request is still sent.
        if (actionType == FOLLOW_PRODUCER) {

            flag = "flag";
        } else if (actionType == UNFOLLOW_PRODUCER) {

            flag = "unflag";
        }


        try {


            // flag_name is fixed, so only this one flag is toggled. producerId goes out as a
            // string entity_id.
            objReq.put("flag_name", "commons_follow_node");
            objReq.put("entity_id", producerId);
            objReq.put("action", flag);


            AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray jarr, AjaxStatus status) {
                    if (CallbackResponseValidator.check(mContext, status.getCode()))
                        return;
                    if (status.getCode() == 200) {
                        try {
                            // A false first element triggers the follow_producer_error toast. A
                            // missing or non-boolean element throws, and the exception text is
                            // toasted instead.
                            if (!jarr.getBoolean(0)) {
                                if (mContext != null) {

                                    errorToast(mContext.getResources().getString(R.string.follow_producer_error));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (mContext != null) {
                                errorToast(e.toString());
                            }

                        }

                    } else {
                        if (mContext != null) {
                            // A non-200 status toasts AjaxStatus.getError(), whereas
                            // getWineryProfile shows getMessage().
                            errorToast(status.getError());
                        }

                    }

                }

                private void errorToast(String message) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }

            };
            // The header set used by the authenticated calls: JSON content type, cookie and
            // X-CSRF-Token.
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", cookie);
            headers.put("X-CSRF-Token", token);
            cb.headers(headers);
            // aq.post sends objReq as the JSON body and expects a JSONArray back.
            aq.post(URL, objReq, JSONArray.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get producer profile and information
     *
     * @param producerId
     * @param cookie
     * @param token
     */
    public void getProducerProfile(String producerId, final String cookie, final String token) {
        // Calls the same winery_profile endpoint as getWineryProfile, but adds a CSRF token and
        // guards each key with has(). The result goes to mGetProducerProfile, not wineryListener.
        String URL = "https://winery-api.example/api/v1/winery_profile?wineryid=" + producerId;
        try {
            AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray jarr, AjaxStatus status) {
                    if (CallbackResponseValidator.check(mContext, status.getCode()))
                        return;

                    // Starts as null so that every failure path below ends by passing null to
                    // mGetProducerProfile.
                    ProducerModel model = null;
                    if (status.getCode() == 200) {
                        // parse server side data

                        try {
                            JSONObject mJsonObject = jarr.getJSONObject(0);

                            model = new ProducerModel();
                            // The admin flag is only ever set to true here. A missing or zero
                            // isadmin leaves the model's default value.
                            if (mJsonObject.has("isadmin") && mJsonObject.getInt("isadmin") > 0) {
                                model.setAdmin(true);
                            }
                            if (mJsonObject.has("title")) {
                                model.setWineryName(mJsonObject.getString("title"));
                            }
                            if (mJsonObject.has("nrwines")) {
                                // nrwines is read as a string and parsed, so a non-numeric value
                                // throws NumberFormatException. The broad catch then discards the
                                // whole model.
                                model.setNrWines(Integer.parseInt(mJsonObject.getString("nrwines")));
                            }


                            if (mJsonObject.has("nrfollowers")) {
                                model.setNrFollowers(Integer.parseInt(mJsonObject.getString("nrfollowers")));
                            }

                            if (mJsonObject.has("phone")) {
                                model.setWineryPhone(mJsonObject.getString("phone"));
                            }

                            // Only the first cover image URL is kept. An empty array leaves the
                            // image unset.
                            if (mJsonObject.has("coverimage")) {

                                JSONArray mJsonArray = mJsonObject.getJSONArray("coverimage");
                                if (mJsonArray.length() > 0) {
                                    model.setWineryImage(mJsonArray.getString(0));
                                }
                            }
                            // ifollow is parsed from a string and any value above 0 means
                            // following. Both 0 and a missing key explicitly set false.
                            if (mJsonObject.has("ifollow")) {
                                if (Integer.parseInt(mJsonObject.getString("ifollow")) > 0) {
                                    model.setFollowing(true);
                                } else {
                                    model.setFollowing(false);
                                }

                            } else {
                                model.setFollowing(false);
                            }

                            // The producer's own details go into a single CommentModel placed
                            // first in the model's list. getProducerComments appends to whatever
                            // list it is given, so for a model built here the comments follow this
                            // entry.
                            LinkedList<al.eng.model.CommentModel> commentModelsList = new LinkedList<al.eng.model.CommentModel>();
                            CommentModel commentModel = new CommentModel();

                            if (mJsonObject.has("title")) {
                                commentModel.setProducerName(mJsonObject.getString("title"));
                            }
                            String addr = "";
                            String phone = "";
                            String site = "";
                            if (mJsonObject.has("address")) {
                                addr = mJsonObject.getString("address");
                            }

                            // Fallback when the address is missing or shorter than 2 characters:
                            // the first region entry plus ", " and the city. Region ["Chianti"]
                            // with city "Siena" gives "Chianti, Siena", and an empty region array
                            // with city "Siena" gives ", Siena".
                            if (addr.length() < 2) {
                                if (mJsonObject.has("region")) {
                                    if (mJsonObject.has("region")) {
                                        if (mJsonObject.getJSONArray("region").length() > 0)
                                            addr = mJsonObject.getJSONArray("region").getString(0);
                                        else
                                            addr = "";
                                    }
                                    if (mJsonObject.has("city")) {
                                        addr += ", " + mJsonObject.getString("city");
                                    }
                                }
                            }
                            if (mJsonObject.has("phone")) {
                                phone = mJsonObject
                                        .getString("phone");
                            }
                            if (mJsonObject.has("website")) {
                                site = mJsonObject.getString("website");
                            }
                            // Any of address, website or phone that the response lacks is passed
                            // as an empty string.
                            commentModel.setProducerAddressSitePhone(addr, site, phone);

                            if (mJsonObject.has("winerydescription")) {
                                // The description goes through Functions.getStringFromServer
                                // before it is stored.
                                commentModel.setProducerDescr(Functions.getStringFromServer(mJsonObject.getString("winerydescription")));

                            }

                            // Latitude and longitude are parsed from strings and set
                            // independently, so one can be present without the other.
                            if (mJsonObject.has("latitude")) {
                                commentModel.setWineryLat(Double.parseDouble(mJsonObject.getString("latitude")));

                            }

                            if (mJsonObject.has("longitude")) {
                                commentModel.setWineryLong(Double.parseDouble(mJsonObject.getString("longitude")));

                            }

                            // Each riconoscimenti entry contributes its "first" id, which
                            // Functions.decideWhichAwardShouldBeLoaded turns into an image
                            // reference, in server order.
                            if (mJsonObject.has("riconoscimenti")) {

                                JSONArray mJsonArray = mJsonObject.getJSONArray("riconoscimenti");
                                ArrayList<String> awardsImages = new ArrayList<>();

                                for (int i = 0; i < mJsonArray.length(); i++) {

                                    // "first" must be an int. A missing key throws, and the broad
                                    // catch discards the whole profile.
                                    int id = mJsonArray.getJSONObject(i).getInt("first");

                                    awardsImages.add(Functions.decideWhichAwardShouldBeLoaded(id));

                                }
                                commentModel.setAwardsImages(awardsImages);

                            } else {
                                // Without riconoscimenti the model still gets four award images,
                                // built from the fixed ids 1, 12, 13 and 16.
                                String[] awardsImages = {Functions.decideWhichAwardShouldBeLoaded(1),
                                        Functions.decideWhichAwardShouldBeLoaded(12),
                                        Functions.decideWhichAwardShouldBeLoaded(13),
                                        Functions.decideWhichAwardShouldBeLoaded(16)
                                };

                                commentModel.setAwardsImages(new ArrayList<>(Arrays.asList(awardsImages)));
                            }

                            // Vintage may be an array of objects or a single object, and each
                            // carries a "value" string.
                            ArrayList<String> vintageFilterYears = new ArrayList<>();
                            if (mJsonObject.has("vintage")) {

                                // Checking the runtime type with get() first avoids the exception
                                // getJSONArray would throw when the server sends a single object.
                                if (mJsonObject.get("vintage") instanceof JSONArray) {

                                    JSONArray mJsonArray = mJsonObject.getJSONArray("vintage");


                                    for (int i = 0, n = mJsonArray.length(); i < n; i++) {
                                        // Inserting at index 0 reverses server order, so 2018,
                                        // 2019, 2020 end up as 2020, 2019, 2018.
                                        vintageFilterYears.add(0, mJsonArray.getJSONObject(i).getString("value"));
                                    }
                                } else if (mJsonObject.get("vintage") instanceof JSONObject) {
                                    vintageFilterYears.add(0,
                                            mJsonObject.getJSONObject("vintage").getString("value"));
                                }
                            }
                            // The year list goes on the bus separately from the model, and it is
                            // posted as an empty list when there is no vintage key.
                            BusProvider.getInstance().post(vintageFilterYears);

                            // At this point the list holds only this one producer-details entry.
                            commentModelsList.add(commentModel);

                            model.setCommentModels(commentModelsList);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse error, including NumberFormatException from the
                            // string-to-number parses, discards the partly filled model.
                            model = null;
                            if (mContext != null) {
                                errorToast(e.toString());
                            }

                        }


                    } else {
                        model = null;
                        if (mContext != null) {
                            errorToast(status.getError());
                        }
                    }

                    // Runs after both success and failure, so the listener receives null whenever
                    // mapping or the request failed.
                    mGetProducerProfile.onGetWineryProfile(model);
                }

                // Substitutes "Error" for a null message so the toast always has text.
                private void errorToast(String message) {
                    if (message == null) {
                        message = "Error";
                    }

                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

                }
            };
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", cookie);
            headers.put("X-CSRF-Token", token);
            cb.headers(headers);
            aq.ajax(URL, JSONArray.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get winery comments
     *
     * @param producerId     the producer id whose comments will be retrived
     * @param cookie         needed for http request
     * @param token          needed for http request
     * @param producerModel  LinkedList<CommentModel> will be populated with comments
     * @param page           the page to request, added to the request only when greater than 0
     */
    public void getProducerComments(String producerId, final String cookie, String token,
                                    final ProducerModel producerModel, int page) {
        // Fetches one page of the producer's comments, appends them to producerModel's comment
        // list and posts producerModel on the bus.
        String URL = "https://winery-api.example/api/v1/winerycomments?parentid=" + producerId;
        if (page > 0) {
            // A page of 0 or below omits the parameter and leaves paging to the server's default.
            URL = URL + "&page=" + page;
        }
        try {
            AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray jarr, AjaxStatus status) {
                    // An early return here also skips the bus post below, so subscribers hear
                    // nothing for this page.
                    if (CallbackResponseValidator.check(mContext, status.getCode())) {
                        return;
                    }

                    if (status.getCode() == 200) {
                        // parse server side data
                        try {

                            // Comments collect in a local list and are appended only after every
                            // entry parses, so one bad entry leaves the model's list unchanged.
                            LinkedList<CommentModel> modelList = new LinkedList<CommentModel>();
                            for (int i = 0; i < jarr.length(); i++) {

                                JSONObject mJsonObject = jarr.getJSONObject(i);
                                CommentModel model = new CommentModel();

                                // Each key is optional. An absent key leaves that CommentModel
                                // field at its default.
                                if (mJsonObject.has("comment"))
                                    model.setComment(mJsonObject.getString("comment"));
                                // commentdate is parsed as a long and passed to Timestamp, so it
                                // is read as milliseconds and then formatted relative to now. A
                                // failure is caught per comment, and the comment is still added
                                // without a time.
                                try {
                                    if (mJsonObject.has("commentdate")) {
                                        model.setPostTime(""
                                                + Functions.getTimeOfEventFromNow(new Timestamp(
                                                Long.parseLong(mJsonObject
                                                        .getString("commentdate"))), mContext));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (mJsonObject.has("firstname")) {
                                    model.setFirstname(mJsonObject
                                            .getString("firstname"));
                                }

                                if (mJsonObject.has("lastname")) {
                                    model.setLastname(mJsonObject
                                            .getString("lastname"));
                                }

                                // userid must be an int. Any other value throws, and the catch
                                // below drops the whole page.
                                if (mJsonObject.has("userid")) {
                                    model.setUserid(mJsonObject
                                            .getInt("userid"));
                                }

                                if (mJsonObject.has("profilepicture")) {
                                    // The avatar path goes through
                                    // Functions.getIMGPathInHTTPProtocol before it is stored.
                                    model.setUserPhotoUrl(Functions.getIMGPathInHTTPProtocol(mJsonObject.getString("profilepicture")));
                                }

                                modelList.add(model);
                            }

                            // getCommentModels() must return an existing list. addAll keeps
                            // earlier entries, so calls for pages 1, 2 and 3 accumulate in the
                            // order their responses arrive.
                            producerModel.getCommentModels().addAll(modelList);

                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mContext != null) {

                                errorToast(mContext.getResources().getString(R.string.follow_producer_error));
                            }

                        }
                    } else {
                        if (mContext != null) {
                            errorToast(status.getError());
                        }
                    }

                    // Posted after success and after an error toast alike, so the bus receives the
                    // model whether or not this page added anything.
                    BusProvider.getInstance().post(producerModel);
                }

                private void errorToast(String message) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

                }
            };
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", cookie);
            headers.put("X-CSRF-Token", token);
            cb.headers(headers);
            aq.ajax(URL, JSONArray.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param producerId         producerId whose wines will be retrived
     * @param cookie             needed for http request
     * @param token              needed for http request
     * @param filterParameter    vintage filter parameter
     * @param page               the page to request, added to the request only when greater than 0
     */
    public void getProducerWines(String producerId, final String cookie, String token,
                                 final String filterParameter, final int page) {
        // Requests one page of the producer's wines, optionally filtered by vintage. The parsed
        // list goes to mGetProducerWines together with the same filter and page.
        String URL = "https://winery-api.example/api/v1/winery_wines?wineryid=" + producerId;
        // The localized "all" string means no vintage filter. Any other value is URI-encoded and
        // sent as vintage. filterParameter and mContext must both be non-null here.
        if (!filterParameter.equals(mContext.getResources()
                .getString(R.string.all))) {
            URL = URL + "&vintage=" + Uri.encode(filterParameter);
        }


        // Page 0 omits the parameter, so it produces the same URL as a request with no page.
        if (page > 0) {
            URL = URL + "&page=" + page;
        }

        try {
            AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray jarr, AjaxStatus status) {
                    if (CallbackResponseValidator.check(mContext, status.getCode())) {
                        return;
                    }
                    if (status.getCode() == 200) {
                        // parse server side data
                        try {

                            // Wines are collected in response order.
                            LinkedList<ProducerWineModel> modelList = new LinkedList<ProducerWineModel>();
                            for (int i = 0; i < jarr.length(); i++) {

                                JSONObject mJsonObject = jarr.getJSONObject(i);
                                ProducerWineModel model = new ProducerWineModel();
                                if (mJsonObject.has("winename")) {
                                    model.setWineName(mJsonObject.getString("winename"));
                                }
                                if (mJsonObject.has("wineid")) {
                                    model.setWineId(mJsonObject.getString("wineid"));
                                }
                                if (mJsonObject.has("vintage")) {
                                    model.setWineYear(mJsonObject.getString("vintage"));
                                }

                                // winetype must be an object with a "tid". The parsed tid selects
                                // both a display string and an image through Functions.
                                if (mJsonObject.has("winetype") && mJsonObject.getJSONObject("winetype").has("tid")) {
                                    model.setWineType(Functions.decideWhichWineTypeStringShouldBeSet(Integer.parseInt(mJsonObject.getJSONObject("winetype").getString("tid")), mContext.getResources()));
                                    model.setWineTypeImage(Functions.decideWhichWineTypeImageShouldBeSet(Integer.parseInt(mJsonObject.getJSONObject("winetype").getString("tid"))));
                                }

                                // Only the first grape name is kept.
                                if (mJsonObject.has("grapeNames") && mJsonObject.getJSONArray("grapeNames").length() > 0) {
                                    JSONObject mObject = mJsonObject.getJSONArray("grapeNames").getJSONObject(0);
                                    if (mObject != null) {
                                        if (mObject.has("grape")) {
                                            model.setGrapeType(mObject.getString("grape"));
                                        }
                                    }
                                }

                                // Average and count are read independently from the same
                                // winerating object.
                                if (mJsonObject.has("winerating")) {
                                    JSONObject mObject = mJsonObject.getJSONObject("winerating");
                                    if (mObject != null) {
                                        if (mObject.has("average")) {
                                            // The average is divided by 20 with integer division,
                                            // so 95 gives 4 and 19 gives 0. Both branches store
                                            // the same value.
                                            if (mObject.getInt("average") / 20 == 0) {
                                                model.setWineRating(0);
                                            } else {
                                                model.setWineRating(mObject.getInt("average") / 20);
                                            }

                                        }
                                    }

                                    if (mObject != null) {
                                        if (mObject.has("count")) {
                                            // The rating count is stored as a string.
                                            model.setWineNrRatings("" + mObject.getString("count"));
                                        }
                                    }
                                }
                                modelList.add(model);
                            }
                            // The filter and page are passed back with the list. On a parse
                            // failure this call is skipped and only a toast appears.
                            mGetProducerWines.onGetWineryWines(modelList, filterParameter, page);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mContext != null) {
                                errorToast(e.toString());
                            }

                        }
                    } else {
                        if (mContext != null) {
                            // The toast shows the numeric code and the error text. For example, a
                            // 500 status prints "Status:500, Error:" followed by getError().
                            errorToast("Status:" + status.getCode() + ", Error:" + status.getError());
                        }
                    }
                }

                private void errorToast(String message) {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

                }
            };
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", cookie);
            headers.put("X-CSRF-Token", token);
            cb.headers(headers);
            aq.ajax(URL, JSONArray.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Get all producers from api server
     */
    public void getAllProducers(String searchText, String winetype,
                                String countryName, String region, int page, int itemsPerPage, String cookie) {

        // Builds a filtered, paged listing query and maps each element to a ProducerModel holding
        // name, id, image, wine count and rating.
        String URL = "https://winery-api.example/api/v1/all_wineries";

        // A non-empty searchText switches to a name search and winetype is not sent. Otherwise
        // category carries winetype.
        if (searchText!=null && !searchText.isEmpty()){
            // search string occured
            try {
                URL += "?wineryname="+ URLEncoder.encode(searchText, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Reached only if UTF-8 encoding is unsupported, in which case the raw text is
                // appended unencoded.
                URL += "?wineryname="+ searchText;
            }
        }else{
            // Both branches start the query with "?", which the "&" parameters below rely on.
            URL += "?category="+ winetype;
        }


        // items_per_page is sent only when it is positive.
        if (itemsPerPage>0){
            URL += "&items_per_page="+itemsPerPage;
        }
        // Unlike the other paged calls here, page 0 is sent explicitly, and only a negative page
        // is left out.
        if (page>=0){
            URL += "&page="+page;
        }

        // Country and region use Uri.encode, while the search text uses URLEncoder, which encodes
        // a space as "+" rather than "%20".
        if (countryName!=null && !countryName.isEmpty()){
            URL+="&countryname="+Uri.encode(countryName);
        }

        if (region!=null && !region.isEmpty()){
            URL+="&region="+Uri.encode(region);
        }

        AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {

            @Override
            public void callback(String url, JSONArray jarr, AjaxStatus status) {

                if (CallbackResponseValidator.check(mContext, status.getCode()))
                    return;

                if (status.getCode() == 200) {
                    // good
                    try {
                        // Producers are collected in response order.
                        LinkedList<ProducerModel> list = new LinkedList<ProducerModel>();
                        for (int i=0;i< jarr.length();i++){
                            JSONObject obj = jarr.getJSONObject(i);
                            ProducerModel producerModel = new ProducerModel();
                            producerModel.setWineryName(obj.getString("wineryname"));
                            // wineryname and wineryid are required: a missing key throws
                            // JSONException, which ends the loop and skips the listener call.
                            // wineryid arrives as a string and is parsed.
                            producerModel.setWineryId(Integer.parseInt(obj.getString("wineryid")));

                            try {
                                // An empty coverimage array gives "". A missing array throws,
                                // which leaves the image unset.
                                producerModel.setWineryImage(obj.getJSONArray("coverimage").optString(0,""));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try {
                                // optInt returns 0 when nr_wines is missing or not numeric. This
                                // endpoint uses nr_wines, not nrwines.
                                producerModel.setNrWines(obj.optInt("nr_wines",0));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            try {
                                // Dividing by 20.0 keeps the fraction, so an average of 87 gives
                                // 4.35. A missing rating object sets 0.0.
                                producerModel.setAverageRating(obj.getJSONObject("rating").getInt("average")/20.0);
                            }catch (Exception e){
                                e.printStackTrace();
                                producerModel.setAverageRating(0.0);
                            }

                            list.add(producerModel);

                        }

                        // Receives an empty list when the response array is empty.
                        wineryListener.onAllProducersRetrived(list);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    // The non-200 path toasts the status message and passes null when a listener
                    // is set.
                    Toast.makeText(mContext, status.getMessage(), Toast.LENGTH_LONG).show();
                    if (wineryListener != null) {
                        wineryListener.onAllProducersRetrived(null);

                    }
                }

            }

        };

        // This listing sends no CSRF token header.
        cb.header("Content-Type", "application/json");
        cb.header("Cookie", cookie);
        aq.progress(R.id.loading_bar_layout_winery)
                .ajax(URL, JSONArray.class, cb);

    }

    /**
     * @param cookie     the session cookie for the request
     * @param pageNumber the page offset for this http request
     * @param CSRFToken  the CSRF token for the request
     * @param wineryId  the id of the winery
     */
    public void getNewsFromServer(String cookie, int pageNumber,
                                  String CSRFToken, String wineryId) {
        // A missing cookie or token only shows a diagnostic toast with the value between bars. The
        // request is still sent.
        if (cookie == null || cookie.length() == 0) {
            Toast.makeText(mContext, "getPostsFromServer cookie |"+
                    cookie + "|", Toast.LENGTH_LONG).show();
        }

        if (CSRFToken == null || CSRFToken.length() == 0) {
            Toast.makeText(mContext, "getPostsFromServer token |"+
                    CSRFToken + "|", Toast.LENGTH_LONG).show();
        }

        // A page number above 0 is appended. Page 0 requests without the parameter.
        String URL = "https://winery-api.example/api/v1/winerynews?wineryid="+wineryId;
        if (pageNumber > 0)
            URL = URL + "&page=" + pageNumber;

        // now start sending data
        try {
            AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {

                @Override
                public void callback(String url, JSONArray jarr,
                                     AjaxStatus status) {

                    if (CallbackResponseValidator.check(mContext, status.getCode())) {
                        return;
                    }

                    if (status.getCode() == 200) {
                        // good
                        try {
                            LinkedList<TimelinePostModel> posts = new LinkedList<TimelinePostModel>();

                            // Every field is read in its own try block, so a missing or malformed
                            // key skips only that field and the post is still added.
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject jobj = jarr.getJSONObject(i);
                                TimelinePostModel post = new TimelinePostModel();
                                try {
                                    post.setUserId(jobj.getInt("uid"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    post.setPostBody(jobj.getString("postbody"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Only the first media entry becomes the wine photo, after
                                    // conversion by getIMGPathInHTTPProtocol.
                                    post.setWinePhotoUrl(Functions.getIMGPathInHTTPProtocol(jobj.getJSONArray("media").getString(0)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // posttime is a long passed to Timestamp, so it is read as
                                    // milliseconds. Any exception leaves the post time unset.
                                    post.setPostTime(Functions
                                            .getTimeOfEventFromNow(new Timestamp(jobj
                                                            .getLong("posttime")),
                                                    mContext));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // A winename equal to the literal "[]" is left unset, and
                                    // posttype below is treated the same way.
                                    if (!jobj.getString("winename").equals("[]")) {

                                        post.setWineName(jobj.getString("winename"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    post.setWineYear(jobj.getInt("wineyear"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (!jobj.getString("posttype").equals("[]")) {

                                        post.setPostType(jobj.getString("posttype"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // A likedbyme value above 0 means liked. A missing key
                                    // explicitly sets false.
                                    post.setPostLiked(jobj.getInt("likedbyme") > 0 ? true
                                            : false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    post.setPostLiked(false);
                                }

                                try {
                                    post.setPostNrLikes(jobj.getInt("postliked"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // user_rate and the winerating average are divided by 20 with
                                    // integer arithmetic, so 90 becomes 4.
                                    post.setUserRate(jobj.getInt("user_rate") / 20);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    post.setAverageRating(jobj.getJSONObject(
                                            "winerating").getInt("average") / 20);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    post.setCountRates(jobj.getJSONObject(
                                            "winerating").getInt("count"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    post.setWineId(jobj.getInt("wineid"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Only a positive price is stored. Zero, a negative value or a
                                    // missing key all store 0.0.
                                    if (jobj.getDouble("price") > 0)
                                        post.setPrice(jobj.getDouble("price"));
                                    else
                                        post.setPrice(0.0);
                                } catch (JSONException e1) {
                                    post.setPrice(0.0);
                                    e1.printStackTrace();
                                }
                                try {
                                    post.setWineryId(jobj.getInt("wineryid"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    post.setWineryName(jobj
                                            .getString("wineryname"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    post.setUserlocation(jobj
                                            .getString("userlocation"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    post.setPostid(jobj
                                            .getInt("postid"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    post.setUserId(jobj
                                            .getInt("uid"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    post.setFirstname(jobj
                                            .getString("firstname"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    post.setLastname(jobj
                                            .getString("lastname"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    post.setUsername(jobj
                                            .getString("username"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // The profile picture path goes through
                                    // getIMGPathInHTTPProtocol, like the comment avatars.
                                    post.setFriendPhotoUrl(Functions
                                            .getIMGPathInHTTPProtocol((jobj.getString("profilepicture"))));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                posts.add(post);
                            }
                            // An empty page is reported as null, so listenerPost sees null for
                            // both an empty page and a failure.
                            if (posts.isEmpty()) {
                                listenerPost.gotPosts(null);
                            } else {
                                listenerPost.gotPosts(posts);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSONException outside the per-field blocks, such as a non-object
                            // array element, drops the whole page.
                            listenerPost.gotPosts(null);
                        }
                    } else {
                        // The non-200 path toasts the status message and reports null.
                        Toast.makeText(mContext, status.getMessage(),
                                Toast.LENGTH_LONG).show();
                        listenerPost.gotPosts(null);
                    }
                }
            };
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", cookie);
            headers.put("X-CSRF-Token", CSRFToken);
            cb.headers(headers);
            // progress(mContext) gives the context to AQuery as the progress target here, instead
            // of the winery loading bar view.
            aq.progress(mContext).ajax(URL,
                    JSONArray.class, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param cookie       the session cookie for the request
     * @param CSRFToken    the CSRF token for the request
     * @param photoFile    the file which contains the photo
     * @param newsText     news text
     * @param producerId   winery where the news belong
     * @param producerName name of the winery
     */
    public void sendNewsPostToServer(String cookie,
                                     String CSRFToken, File photoFile, String newsText, String producerId, String producerName) {
        // Builds a node-creation body with an optional base64 image and a nested "post" object,
        // then posts it. Nothing is reported back to the caller.
        final String URL = "https://winery-api.example/api/v1/node/createpost";
        JSONObject objReq = new JSONObject();

        try {
            // The image is included only when a file is given and Functions.getPhotoFileBase64,
            // called with 600, returns non-null. Otherwise the post is sent without an image.
            if (photoFile != null) {
                String fileContentJSON = Functions.getPhotoFileBase64(photoFile,
                        600);
                if (fileContentJSON != null) {

                    JSONObject imageFileJObj = new JSONObject();
                    // putOpt with a non-null value behaves like put.
                    imageFileJObj.putOpt("file", fileContentJSON);

                    Calendar c = Calendar.getInstance();
                    // The filename is the current time as day, full month name, year, hours,
                    // minutes and seconds, followed by producerId and ".jpg". The month name
                    // follows the default locale.
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "ddMMMMyyyyHHmmss");
                    String strDate = sdf.format(c.getTime());

                    imageFileJObj.putOpt("filename", strDate + producerId + ".jpg");

                    // imagefile sits at the top level of the body, beside "post", not inside it.
                    objReq.putOpt("imagefile", imageFileJObj);

                }

            }

            // Each field nests its value as {"und":[{"value":...}]}. The title and the post type
            // are both the constant "news".
            JSONObject postJObj = new JSONObject();
            postJObj.putOpt("type", "post");
            postJObj.putOpt("title", "news");
            postJObj.putOpt(
                    "title_field",
                    new JSONObject()
                            .put("und",
                                    new JSONArray().put(
                                            0,
                                            new JSONObject().putOpt("value",
                                                    "news"))));

            // add body field
            postJObj.putOpt(
                    "body",
                    new JSONObject().put(
                            "und",
                            new JSONArray().put(0,
                                    new JSONObject().putOpt("value", newsText))));

            //winery field
            String producer = producerName + " (" + producerId + ")";
            // The winery reference uses "name (id)" form: producerName "Cantina" with producerId
            // "42" gives target_id "Cantina (42)".
            postJObj.putOpt("field_winery",
                    new JSONObject().put("und", new JSONArray()
                            .put(0, new JSONObject().putOpt("target_id", producer))));

            postJObj.putOpt("field_post_type",
                    new JSONObject()
                            .put("und",
                                    new JSONArray().put(
                                            0,
                                            new JSONObject().putOpt("value",
                                                    "news"))));
            // Final body: an optional "imagefile" object plus "post", which holds type, title,
            // title_field, body, field_winery and field_post_type.
            objReq.putOpt("post", postJObj);

            // The response is expected as a JSONObject, and this callback runs no validator check,
            // unlike the read calls.
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

                @Override
                public void callback(String url, JSONObject jobj,
                                     AjaxStatus status) {

                    // A non-200 status toasts the status message. A 200 only writes a log entry
                    // with getError(), and no listener is notified.
                    if (status.getCode() != 200) {
                        Toast.makeText(mContext, status.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e(" post news ", " error: " + status.getError());
                    }
                }

            };
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Cookie", cookie);
            headers.put("X-CSRF-Token", CSRFToken);
            cb.headers(headers);
            if (objReq != null) {
                // Posted with the same JSON, cookie and CSRF headers as the other authenticated
                // calls.
                aq.post(URL, objReq, JSONObject.class, cb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
