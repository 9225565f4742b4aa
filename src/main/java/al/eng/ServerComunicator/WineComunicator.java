/*
 * Fetches wine data from a REST server through AQuery, hands parsed results to listener
 * interfaces, and posts wishlist flags and ratings. Each request method builds a URL, sets a JSON
 * content type and the session cookie (plus an X-CSRF-Token header for POSTs), and registers an
 * AjaxCallback. Each callback first lets CallbackResponseValidator.check end handling early. On
 * status 200 it parses the JSON; on any other status it shows the status message in a Toast.
 * Callbacks call their listener fields directly, so the matching setter must run before a response
 * arrives. The wine list field is shared state, emptied and refilled on every getWineWithType
 * response.
 */
package al.eng.ServerComunicator;

import al.eng.interfaces.ChartInterface;
import al.eng.interfaces.GetMyProfilePosts;
import al.eng.interfaces.LocationsWineListener;
import al.eng.interfaces.RatingsInterface;
import al.eng.interfaces.WineListener;
import al.eng.model.CommentModel;
import al.eng.model.ModelWine;
import al.eng.model.ModelWinePlace;
import al.eng.model.WineModel;
import al.eng.utils.Functions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wineoox.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.PointValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WineComunicator {

	private Activity activity;
	private AQuery aq;
	private ProgressDialog dialog;
	WineListener wineListener;
	GetMyProfilePosts mGetMyProfilePosts;
	RatingsInterface mRatingsInterface;
	ChartInterface chartInterface;
	String tagFilter;
	/**
	 * Reused across getWineWithType responses: each response clears it and refills it, and the
	 * same instance is handed to the listener.
	 */
	private LinkedList<WineModel> list;
	LocationsWineListener wineLocation;

	/**
	 * The AQuery instance is bound to the given activity, and every request in this class goes
	 * through it. The activity is also used for Toasts and string resources inside the callbacks.
	 */
	public WineComunicator(Activity act) {
		activity = act;
		dialog = new ProgressDialog(activity);

		aq = new AQuery(activity);

		list = new LinkedList<WineModel>();
	}

	public void setWineListener(WineListener wineListener) {
		this.wineListener = wineListener;
	}

	public void setGetMyProfilePosts(GetMyProfilePosts mGetMyProfilePosts) {
		this.mGetMyProfilePosts = mGetMyProfilePosts;
	}

	public void setRatingsInterface(RatingsInterface mRatingsInterface) {
		this.mRatingsInterface = mRatingsInterface;
	}

	public void setChartInterface(ChartInterface chartInterface) {
		this.chartInterface = chartInterface;
	}

	/**
	 * Passing false does nothing; passing true asks AQuery to cancel its pending ajax requests, so
	 * their callbacks may never reach the listeners.
	 */
	public void cancel(boolean toCancel) {

		if (toCancel)
			aq.ajaxCancel();

	}

	/**
	 * Loads one wine's full profile and reports it through wineListener.onWineProfile. The
	 * listener gets null on a non-200 status or when the first array element cannot be read.
	 */
	public void getWineProfile(int wineId, String cookie) {

		String URL = "https://app-server.example/api/v1"
				+ "/wine_profile?wineid=" + wineId;

		try {

			AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {

				@Override
				public void callback(String url, JSONArray jarr,
						AjaxStatus status) {

					// Stays null if the outer try fails before construction, for example on an
					// empty array, so the listener then receives null.
					ModelWine wineMod = null;

					if (CallbackResponseValidator.check(activity,
							status.getCode()))
						return;

					// Only the first array element is read; any further elements are ignored.
					if (status.getCode() == 200) {

						try {
							JSONObject jobj = jarr.getJSONObject(0);

							wineMod = new ModelWine();

							// A missing key or the literal string "[]" both fall back to "14".
							try {
								wineMod
										.setAlcoholDegree(!jobj.getString(
												"alcoholDegree").equals("[]") ? jobj
												.getString("alcoholDegree")
												: "14");
							} catch (Exception e) {
								wineMod.setAlcoholDegree("14");
							}

							// The server value is divided by 20.0 to get the stored rating, e.g.
							// an average of 80 becomes 4.0; a missing value defaults to 5.
							try {
								wineMod
										.setAverageRating(jobj.getJSONObject(
												"averageRating").getDouble(
												"average") / 20.0);
							} catch (Exception e) {
								wineMod.setAverageRating(5);
							}
							try {
								wineMod
										.setAverageRatingOfWinery(jobj
												.getJSONObject(
														"AverageRatingOfWinery")
												.getDouble("average") / 20.0);
							} catch (Exception e) {
								wineMod.setAverageRatingOfWinery(5);
							}
							try {
								wineMod.setBuyPrice(jobj.getDouble("buyPrice"));
							} catch (Exception e) {
								wineMod.setBuyPrice(20.0);
							}

							// All five last-comment fields must parse, or no comment list is set
							// at all; when they do, the list holds exactly one comment.
							try {
								CommentModel cm = new CommentModel();
								cm.setUserid(jobj.getInt("lastcommentuid"));
								cm.setUserPhotoUrl(Functions.getIMGPathInHTTPProtocol(jobj.getString("lastcommentuserurl")));
								cm.setComment(jobj.getString("lastcomment"));
								cm.setUsername(jobj.getString("lastcommentuser"));
								cm.setCommentdate(new Timestamp(jobj.getInt("lastcommenttime")));
								ArrayList<CommentModel> cmList = new ArrayList<CommentModel>();
								cmList.add(cm);
								wineMod.setComments(cmList);

							}catch (Exception e){

							}

							try {
								wineMod
										.setCountRatingsOfWinery(jobj
												.getJSONObject(
														"AverageRatingOfWinery")
												.getInt("count"));
							} catch (Exception e) {
							}

							// Joins the denomination array with ", ", e.g. ["A","B"] gives "A, B";
							// an empty array gives the localized N_A string instead.
							try {
								String denomination = "";
								if (jobj.getJSONArray("denomination").length() > 0) {
									for (int j = 0; j < jobj.getJSONArray(
											"denomination").length(); j++) {
										if (j == 0) {
											denomination += jobj
													.getJSONArray(
															"denomination")
													.getString(j);
										} else {
											denomination += ", "
													+ jobj.getJSONArray(
															"denomination")
															.getString(j);
										}

									}
								} else {
									denomination = activity
											.getString(R.string.N_A);
								}

								wineMod.setDenomination(denomination);
							} catch (Exception e) {
							}

							// Converts the per-star count object into a five-slot array; see
							// getRatingForNumberStar.
							try {
								wineMod
										.setCountRatingsPerNumberOfStars(getRatingForNumberStar(jobj
												.getJSONObject("ratingdetails")));
							} catch (Exception e) {
							}

							try {
								wineMod
										.setFormatValue(jobj
												.getDouble("formatValue"));
							} catch (Exception e) {
							}

							// Each array element is itself a JSON string that is parsed again to
							// read its "grape" key; one bad element discards the whole grape name.
							try {
								String grapeNames = "";
								JSONArray jarGrapes = jobj
										.getJSONArray("grapeNames");
								for (int j = 0; j < jarGrapes.length(); j++) {
									if (j == 0) {
										grapeNames += new JSONObject(jarGrapes
												.getString(j)).getString(
												"grape");
									} else {
										grapeNames += ", "
												+ new JSONObject(jarGrapes
														.getString(j))
														.getString("grape");
									}
								}
								wineMod.setGrapeName(grapeNames);
							} catch (Exception e) {
								e.printStackTrace();
							}

							try {
								wineMod.setInfo(jobj.getString("info"));
							} catch (Exception e) {
							}

							// Unlike denomination, pairings are joined with the platform line
							// separator, so each pairing sits on its own line.
							try {
								String pairings = "";
								for (int j = 0; j < jobj
										.getJSONArray("pairings").length(); j++) {
									if (j == 0) {
										pairings += jobj.getJSONArray(
												"pairings").getString(j);
									} else {
										pairings += System
												.getProperty("line.separator")
												+ jobj
														.getJSONArray("pairings")
														.getString(j);
									}
								}
								wineMod.setPairings(pairings);
							} catch (Exception e) {
							}

							try {
								wineMod.setProductionYear(jobj
										.getInt("productionYear"));
							} catch (Exception e) {
							}

							try {
								wineMod
										.setRatingsCount(jobj.getJSONObject(
												"averageRating")
												.getInt("count"));
							} catch (Exception e) {
							}

							// Only the key's presence counts, not its value; the same holds for
							// "recognized" below.
							wineMod.setWishlist(jobj.has("wishlist"));

							wineMod.setRecognized(jobj.has("recognized"));

							// Collects the integer "first" field of each prize object; if any
							// element fails, no prize list is set at all.
							try {
								ArrayList<Integer> prizesIds = new ArrayList<Integer>();
								for (int p = 0; p < jobj.getJSONArray(
										"urlPrizesPhotos").length(); p++) {
									prizesIds.add(new Integer(jobj
											.getJSONArray("urlPrizesPhotos")
											.getJSONObject(p).getInt("first")));
								}

								wineMod.setUrlPrizesPhotos(prizesIds);
							} catch (Exception e) {
							}

							try {
								wineMod.setUrlWinePhoto(Functions.getIMGPathInHTTPProtocol(jobj
										.getString("urlWinePhoto")));
							} catch (Exception e) {
							}

							// Integer division, so a user score of 90 becomes 4, not 4.5.
							try {
								wineMod.setUserRated(jobj
										.getJSONObject("averageRating").getInt(
												"user") / 20);
							} catch (Exception e) {
							}
							try {
								wineMod.setWineId(jobj.getInt("wineid"));
							} catch (Exception e) {
							}
							try {
								wineMod.setWineName(jobj.getString("wineName"));
							} catch (Exception e) {
							}
							// Both the producer and the winery name are filled from the same
							// "wineryname" key.
							try {
								wineMod.setWineProducer(jobj
										.getString("wineryname"));
							} catch (Exception e) {

							}
							try {
								wineMod.setWineryCountWines(jobj.getInt("wineryCountWines"));
							}catch (Exception e) {

							}
							try {
								wineMod.setWineryId(jobj.getInt("wineryid"));
							} catch (Exception e) {
							}
							try {
								wineMod.setWineryName(jobj
										.getString("wineryname"));
							} catch (Exception e) {
							}
							// Only the first region in the array is kept; a missing or empty array
							// gives N_A.
							try {
								wineMod.setWineryRegion(jobj.getJSONArray(
										"wineryRegion").getString(0));
							} catch (Exception e) {

								wineMod.setWineryRegion(activity
										.getString(R.string.N_A));
							}
							try {
								wineMod.setWineryState(jobj
										.getString("winerystate"));
							} catch (Exception e) {
								wineMod.setWineryState(activity
										.getString(R.string.N_A));
							}
							try {
								wineMod.setWineType(jobj.getString("wineType"));
							} catch (Exception e) {
							}
							try {
								wineMod.setWineTypeId(jobj
										.getJSONObject("winetype").getInt("tid"));
							} catch (Exception e) {
							}
							// The flag path from the response is appended to the server host to
							// form a full image URL.
							try {
								wineMod
										.setUrlWineryStateFlag("http://app-server.example"
												+ "/"
												+ jobj.getString("countrynameflag"));
							} catch (Exception e) {
							}
							// Builds one place per entry; an empty "place" string shows N_A. A
							// failure in any entry leaves the whole where-to-find list unset.
							try {
								ArrayList<ModelWinePlace> whereToFind = new ArrayList<ModelWinePlace>();
								for (int i = 0; i < jobj.getJSONArray("wheretofind")
										.length(); i++) {

									ModelWinePlace wp = new ModelWinePlace();
									JSONObject jwtf = jobj.getJSONArray(
											"wheretofind").getJSONObject(i);

									wp.setVenueId(jwtf.getString("venueid"));
									wp
											.setCountWines(jwtf
													.getInt("total_wine"));
									wp.setCountCheckins(jwtf
											.getInt("total_place"));
									wp
											.setVenue(!jwtf.getString("place")
													.equals("") ? jwtf
													.getString("place")
													: activity
															.getString(R.string.N_A));

									whereToFind.add(wp);
								}

								wineMod.setWhereToFind(whereToFind);
							} catch (Exception e) {
								e.printStackTrace();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						// Reached after any parsing outcome, so the listener receives a partly
						// filled model when some fields were missing.
						wineListener.onWineProfile(wineMod);
					} else {
						Toast.makeText(activity.getApplicationContext(),
								status.getMessage(), Toast.LENGTH_LONG).show();
						wineListener.onWineProfile((ModelWine) null);

					}

				}
			};

			cb.header("Content-Type", "application/json");
			cb.header("Cookie", cookie);
			// AQuery shows the given progress view while this request is in flight.
			aq.progress(R.id.loading_bar_search_friends).ajax(URL,
					JSONArray.class, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads per-period view, check-in and comment counts for a wine and hands them to
	 * chartInterface as three line series plus x-axis labels.
	 */
	public void getChartData(int wineId, String cookie) {
		String URL = "https://app-server.example/api/v1" + "/charts?wineid=" + wineId;

		try {

			AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {

				@Override
				public void callback(String url, JSONArray jarr,
						AjaxStatus status) {
					// Both stay null on a non-200 status or an empty array; the listener is still
					// called with those nulls.
					ArrayList<ArrayList<PointValue>> lineValues = null;
					ArrayList<AxisValue> axisValues = null;
					if (CallbackResponseValidator.check(activity,
							status.getCode()))
						return;

					if (status.getCode() == 200) {

						if (jarr.length() > 0) {

							try {

								
								lineValues = new ArrayList<ArrayList<PointValue>>();
								ArrayList<PointValue> listViews = new ArrayList<PointValue>();
								ArrayList<PointValue> listCheckin = new ArrayList<PointValue>();
								ArrayList<PointValue> listComment = new ArrayList<PointValue>();
								axisValues = new ArrayList<AxisValue>();
								// Element i becomes the point at x = i in each series, its
								// "timestamp" string becomes the axis label at i, and each point
								// is labelled with its own count.
								for (int i = 0; i < jarr.length(); i++) {
									
									PointValue pView = new PointValue();
									PointValue pCheckin = new PointValue();
									PointValue pComment = new PointValue();
									
									JSONObject jobj = jarr.getJSONObject(i);
									pView.set(i, jobj.getInt("nrviews"));
									pCheckin.set(i, jobj.getInt("nrcheckins"));
									pComment.set(i, jobj.getInt("nrcomments"));
									String label = jobj.getString("timestamp");
									
									axisValues.add(new AxisValue(i, label
											.toCharArray()));

									pView.setLabel(("" + jobj.getInt("nrviews")).toCharArray());
									pCheckin.setLabel(("" + jobj.getInt("nrcheckins")).toCharArray());
									pComment.setLabel(("" + jobj.getInt("nrcomments")).toCharArray());

									listViews.add(pView);
									
									listCheckin.add(pCheckin);
									
									listComment.add(pComment);
									
									
								}
								// Series order is fixed: views, check-ins, comments. A parse
								// failure before this point leaves lineValues as an empty list
								// while axisValues keeps the labels collected so far.
								lineValues.add(listViews);
								lineValues.add(listCheckin);
								lineValues.add(listComment);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} else {
						Toast.makeText(activity.getApplicationContext(),
								status.getMessage(), Toast.LENGTH_LONG).show();
					}
					chartInterface.onGotChartData(lineValues, axisValues);

				}
			};

			cb.header("Content-Type", "application/json");
			cb.header("Cookie", cookie);
			aq.progress(R.id.loading_bar_search_friends).ajax(URL,
					JSONArray.class, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slot k holds the count stored under key k+1, and a missing key leaves that slot 0. For
	 * example, {"1":2,"5":7} gives [2,0,0,0,7].
	 */
	private int[] getRatingForNumberStar(JSONObject jobj) {
		int[] ratings = new int[5];

		try {
			ratings[0] = jobj.getInt("1");
		} catch (JSONException e) {

		}

		try {
			ratings[1] = jobj.getInt("2");
		} catch (JSONException e) {

		}

		try {
			ratings[2] = jobj.getInt("3");
		} catch (JSONException e) {

		}

		try {
			ratings[3] = jobj.getInt("4");
		} catch (JSONException e) {

		}

		try {
			ratings[4] = jobj.getInt("5");
		} catch (JSONException e) {

		}
		return ratings;
	}

	/**
	 * Requests a page of wines filtered by name or category and reports them through
	 * wineListener.gotWineRecomandation, or null on failure.
	 */
	public void getWineWithType(String wineType, String searchText,
			String orderingBy, String orderingByAscDesc, int wineryId, int page, int itemsPerPage,
			String cookie) {
		
		if(cookie == null || cookie.length() == 0){
			Toast.makeText(activity, "getWineWithType cookie |" + cookie + "|", Toast.LENGTH_LONG).show();
		}
		
		String URL = "https://app-server.example/api/v1"
				+ "/wine_categorization?";

		// A non-empty search text takes precedence over the wine type, and only the search text is
		// URL-encoded. An encoding failure still sends an empty winename parameter.
		if (searchText != null && !searchText.isEmpty()) {
			try {
				URL += "winename="
						+ URLEncoder.encode(searchText, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				URL += "winename=";
			}
		} else if (wineType != null && !wineType.isEmpty())
			URL += "category=" + wineType;

		// Later parameters always start with "&", even when no first parameter was added. With
		// only orderingBy "name", the URL ends in "?&sort_by=name".
		if (orderingBy != null && !orderingBy.isEmpty())
			URL += "&sort_by=" + orderingBy;

		if (orderingByAscDesc != null && !orderingByAscDesc.isEmpty())
			URL += "&sort_order=" + orderingByAscDesc;

		// Zero or negative winery ids and page sizes are left out. Page 0 is sent, because only
		// negative pages are skipped. For example, search "Pinot Noir", page 0 and 10 per page
		// give "winename=Pinot+Noir&items_per_page=10&page=0".
		if (wineryId > 0)
			URL += "&producer=" + wineryId;

		if (itemsPerPage > 0)
			URL += "&items_per_page=" + itemsPerPage;

		if (page >= 0)
			URL += "&page=" + page;

		try {

			AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {

				@Override
				public void callback(String url, JSONArray jarr,
						AjaxStatus status) {

					
					if (CallbackResponseValidator.check(activity,
							status.getCode()))
						return;
					
					if (status.getCode() == 200) {

						try {
							// Clearing the shared list here means the list handed to the listener
							// by an earlier response is emptied too.
							list.clear();

							for (int i = 0; i < jarr.length(); i++) {
								JSONObject obj = jarr.getJSONObject(i);

								WineModel item = new WineModel();

								// Not guarded by its own try, so an item without "wineid" ends the
								// whole loop and leads to the null report below.
								item.setWineId(obj.getInt("wineid"));

								try {
									item.setNameOfWine(obj.getString("winename"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

								try {
									item
											.setUserRate(obj.getJSONObject(
													"rating").getInt("user"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

								try {
									item.setNrRaitings(obj.getJSONObject(
											"rating").getInt("count"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

								try {
									// The average is read as an int before dividing by 20.0, so 85
									// becomes 4.25.
									item.setAverageRating(obj.getJSONObject(
											"rating").getInt("average") / 20.0);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								try {
									item.setYear(obj.getInt("year"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								try {
									item.setWinery(obj.getString("wineryname"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								try {
									item.setProfilePhotoWineUrl(obj.getJSONArray("media").getString(0));
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// the first wine always trends up, the rest are random
								if (i > 0) {
									if (Math.random() < 0.5)
										item.setWineRecommanditionTrendUp(true);
									else
										item.setWineRecommanditionTrendUp(false);
								} else
									item.setWineRecommanditionTrendUp(true);
								list.add(item);

							}
						} catch (JSONException e) {

							// The listener gets null even though the shared list may already hold
							// the items parsed before the failure.
							e.printStackTrace();
							wineListener.gotWineRecomandation(null);
							return;
						}
						wineListener.gotWineRecomandation(list);
					} else {
						Toast.makeText(activity.getApplicationContext(),
								status.getMessage(), Toast.LENGTH_LONG).show();

						wineListener.gotWineRecomandation(null);
					}
				}
			};

			// Unlike the profile and chart requests, this request and the other list requests show
			// no progress view.
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("Cookie", cookie);
			cb.headers(headers);
			aq.ajax(URL, JSONArray.class, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Loads a user's wishlist and reports it through mGetMyProfilePosts.getServerWishListData.
	 * With a null username, the request carries no username parameter.
	 */
	public void getWishListData(String Cookie, String Username) {

		String Url = "https://app-server.example/api/v1" + "/wishlist";

		if (Username != null) {
			Url += "?username=" + Uri.encode(Username);
		}

		try {
			AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {

				@Override
				public void callback(String url, JSONArray jarr,
						AjaxStatus status) {

					if (CallbackResponseValidator.check(activity,
							status.getCode()))
						return;
					
					ArrayList<WineModel> itemsWine = new ArrayList<WineModel>();
					if (status.getCode() == 200) {
						// Items missing a name, id or first media entry are skipped one by one
						// instead of failing the whole response.
						for (int i = 0; i < jarr.length(); i++) {
							try {
								JSONObject obj = jarr.getJSONObject(i);
								WineModel mWineModel = new WineModel();
								mWineModel.setNameOfWine(obj.getString("winename"));
								mWineModel.setWineId(obj.getInt("wineid"));
								mWineModel.setCoverPhotoUrl(obj.getJSONArray("media").getString(0));
								itemsWine.add(mWineModel);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// An empty result is reported as null, not as an empty list, so the
						// receiver cannot tell it apart from a failed request.
						if (itemsWine.isEmpty()) {
							mGetMyProfilePosts.getServerWishListData(null);
						} else {
							mGetMyProfilePosts.getServerWishListData(itemsWine);
						}

					} else {
						// A non-200 status shows two Toasts, the raw status message and then the
						// localized generic error.
						Toast.makeText(activity.getApplicationContext(),
								status.getMessage(), Toast.LENGTH_LONG).show();

						Toast.makeText(activity.getApplicationContext(),
								activity.getString(R.string.Error_getDAta),
								Toast.LENGTH_SHORT).show();
						mGetMyProfilePosts.getServerWishListData(null);
					}
				}
			};

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("Cookie", Cookie);
			cb.headers(headers);
			aq.ajax(Url, JSONArray.class, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the wines a user has rated and reports them through getServerRatedWinesListener, with
	 * the same empty-as-null and skip-bad-item rules as the wishlist.
	 */
	public void getRatedData(String Cookie, String UserName) {

		String Url = "https://app-server.example/api/v1" + "/rated_by_me?username="
				+ Uri.encode(UserName);
		try {
			AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {

				@Override
				public void callback(String url, JSONArray jarr,
						AjaxStatus status) {

					if (CallbackResponseValidator.check(activity,
							status.getCode()))
						return;
					
					ArrayList<WineModel> itemsWine = new ArrayList<WineModel>();
					if (status.getCode() == 200) {
						for (int i = 0; i < jarr.length(); i++) {
							try {
								JSONObject obj = jarr.getJSONObject(i);
								WineModel mWineModel = new WineModel();
								// This endpoint's wine title is read from "name", not the
								// "winename" key used by the other list endpoints.
								mWineModel.setNameOfWine(obj.getString("name"));
								mWineModel.setWineId(obj.getInt("wineid"));
								mWineModel.setCoverPhotoUrl(obj.getJSONArray("media").getString(0));
								itemsWine.add(mWineModel);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (itemsWine.isEmpty()) {
							mGetMyProfilePosts.getServerRatedWinesListener(null);
						} else {
							mGetMyProfilePosts.getServerRatedWinesListener(itemsWine);
						}

					} else {
						Toast.makeText(activity.getApplicationContext(),
								status.getMessage(), Toast.LENGTH_LONG).show();

						Toast.makeText(activity.getApplicationContext(),
								activity.getString(R.string.Error_getDAta),
								Toast.LENGTH_SHORT).show();
						mGetMyProfilePosts.getServerRatedWinesListener(null);
					}
				}
			};

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");

			headers.put("Cookie", Cookie);
			cb.headers(headers);
			aq.ajax(Url, JSONArray.class, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a user's recognized wines and reports them through getServerMyWinesData. Ascending
	 * sort is requested only when a username is given.
	 */
	public void getMyWinesData(String Cookie, String Username) {
		
		String Url = "https://app-server.example/api/v1"
				+ "/recognized_wines";

		if (Username != null) {
			Url += "?username=" + Uri.encode(Username)
					+ "&sort_order=ASC";
		}

		try {
			AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
				@Override
				public void callback(String url, JSONArray jarr,
						AjaxStatus status) {

					if (CallbackResponseValidator.check(activity,
							status.getCode()))
						return;
					
					ArrayList<WineModel> itemsWine = new ArrayList<WineModel>();
					if (status.getCode() == 200) {

						for (int i = 0; i < jarr.length(); i++) {
							try {
								JSONObject obj = jarr.getJSONObject(i);
								WineModel mWineModel = new WineModel();
								mWineModel.setNameOfWine(obj.getString("winename"));
								mWineModel.setWineId(obj.getInt("wineid"));
								// optString makes a missing first media entry an empty URL instead
								// of dropping the item; a missing "media" array still skips it.
								mWineModel.setCoverPhotoUrl(obj.getJSONArray("media").optString(0,""));
								itemsWine.add(mWineModel);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if (itemsWine.isEmpty()) {
							mGetMyProfilePosts.getServerMyWinesData(null);
						} else {
							mGetMyProfilePosts.getServerMyWinesData(itemsWine);
						}

					} else {
						Toast.makeText(activity.getApplicationContext(),
								status.getMessage(), Toast.LENGTH_LONG).show();

						Toast.makeText(activity.getApplicationContext(),
								activity.getString(R.string.Error_getDAta),
								Toast.LENGTH_SHORT).show();
						mGetMyProfilePosts.getServerMyWinesData(null);
					}
				}
			};

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("Cookie", Cookie);
			cb.headers(headers);
			aq.ajax(Url, JSONArray.class, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * POSTs a wishlist flag for the wine. The outcome is shown only as a Toast of the status
	 * message, and no listener is notified.
	 */
	public void addToWishList(String Cookie, String Token, int wineId) {
		
		String URL = "https://app-server.example/api/v1" + "/flag/flag";
		
		// The body is {"flag_name":"wishlist","entity_id":"<wineId>","action":"flag"}, with the id
		// sent as a string.
		JSONObject objReq = new JSONObject();
		try {
			objReq.putOpt("flag_name", "wishlist");
			objReq.putOpt("entity_id", "" + wineId);
			objReq.putOpt("action", "flag");

			AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
				@Override
				public void callback(String url, JSONArray jarr,
						AjaxStatus status) {

					if (CallbackResponseValidator.check(activity,
							status.getCode()))
						return;
					
					if (status.getCode() == 200) {

						Toast.makeText(activity.getApplicationContext(),
								status.getMessage(), Toast.LENGTH_LONG).show();

					} else {
						
						Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG).show();
					}

				}
			};

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("Cookie", Cookie);
			// POST requests also carry the CSRF token next to the session cookie.
			headers.put("X-CSRF-Token", Token);
			cb.headers(headers);			
			aq.post(URL, objReq, JSONArray.class, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same request as addToWishList but with action "unflag"; the result is again only shown as a
	 * Toast.
	 */
	public void removeFromWishList(String Cookie, String Token, int wineId) {
		String URL = "https://app-server.example/api/v1" + "/flag/flag";
		JSONObject objReq = new JSONObject();
		try {
			objReq.putOpt("flag_name", "wishlist");
			objReq.putOpt("entity_id", "" + wineId);
			objReq.putOpt("action", "unflag");

			AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
				@Override
				public void callback(String url, JSONArray jarr,
						AjaxStatus status) {

					if (CallbackResponseValidator.check(activity,
							status.getCode()))
						return;
					
					if (status.getCode() == 200) {

						Toast.makeText(activity.getApplicationContext(),
								status.getMessage(), Toast.LENGTH_LONG).show();

					} else {
						Toast.makeText(activity.getApplicationContext(),
								status.getMessage(), Toast.LENGTH_LONG).show();

					}
				}
			};

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("Cookie", Cookie);
			headers.put("X-CSRF-Token", Token);
			cb.headers(headers);
			aq.post(URL, objReq, JSONArray.class, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * POSTs a rating value for the content id. Unlike the wishlist calls, the response is read as
	 * a single JSON object, and the outcome is only shown as a Toast.
	 */
	public void rateWine(int id, String token, String cookie, String rateValue){

		
		String URL = "https://app-server.example/api/v1" + "/like";
		JSONObject objReq = new JSONObject();
		try {
			// The widget id, content type and widget mode are fixed values sent as strings with
			// every rating; only the content id and value vary.
			objReq.putOpt("widget_id", "3");
			objReq.putOpt("content_id", "" + id);
			objReq.putOpt("content_type", "node");
			objReq.putOpt("widget_mode", "0");
			objReq.putOpt("value", rateValue);

			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject jobj,
						AjaxStatus status) {

					
					if (CallbackResponseValidator.check(activity,
							status.getCode()))
						return;
					
					if (status.getCode() == 200) {
						Toast.makeText(activity.getApplicationContext(),
								status.getMessage(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(activity.getApplicationContext(),
								status.getMessage(), Toast.LENGTH_LONG).show();
					}
					
				}
			};

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Content-Type", "application/json");
			headers.put("Cookie", cookie);
			headers.put("X-CSRF-Token", token);
			cb.headers(headers);
			aq.post(URL, objReq, JSONObject.class, cb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
}
