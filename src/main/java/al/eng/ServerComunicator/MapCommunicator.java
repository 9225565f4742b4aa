/*
 * Fetches the venues near a point and posts a wine check-in, both through AQuery. Venue responses
 * go to CallbackResponseValidator first, and on an expired session the venues listener is not
 * called. parseVenue maps each venue object to a LocationModel and fills missing keys with
 * defaults. The check-in takes its Cookie and CSRF header from the User passed in, not from
 * separate arguments.
 */
package al.eng.ServerComunicator;

import al.eng.interfaces.GetVenuesListener;
import al.eng.model.LocationModel;
import al.eng.model.User;

import android.app.Activity;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Venues near a point, and check-ins of a wine at a venue.
 */
public class MapCommunicator {

	private Activity activity;
	private AQuery aq;
	private GetVenuesListener venuesListener;

	public MapCommunicator(Activity act) {
		activity = act;
		aq = new AQuery(activity);
	}

	public void setGetVenuesListener(GetVenuesListener venuesListener) {
		this.venuesListener = venuesListener;
	}

	/**
	 * latLng is "lat,lng". Answers onVenuesDataRecieved with the venues, nearest first as the
	 * server orders them, or with null when there are none or on an error.
	 */
	public void getVenuesNearLocation(String latLng, String cookie, String token) {

		// latLng goes into the query unencoded as "lat,lng", for example "41.33,19.82".
		String URL = "https://app-server.example/api/v1/venues_near?latlng=" + latLng;

		AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {

			@Override
			public void callback(String url, JSONArray jarr, AjaxStatus status) {

				if (CallbackResponseValidator.check(activity, status.getCode()))
					return;

				LinkedList<LocationModel> venues = null;

				if (status.getCode() == 200) {
					try {
						venues = new LinkedList<LocationModel>();
						for (int i = 0; i < jarr.length(); i++) {
							venues.add(parseVenue(jarr.getJSONObject(i)));
						}
						// An empty array is also reported as null, so the listener cannot tell "no
						// venues" from a failure.
						if (venues.isEmpty())
							venues = null;
					} catch (Exception e) {
						// A missing array or a bad element gives null, never a partial list.
						e.printStackTrace();
						venues = null;
					}
				} else {
					// Any other code, including 401 or 403 with no stored user, shows the status
					// message and passes null.
					Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG).show();
				}

				if (venuesListener != null)
					venuesListener.onVenuesDataRecieved(venues);
			}
		};

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Cookie", cookie);
		headers.put("X-CSRF-Token", token);
		cb.headers(headers);

		aq.ajax(URL, JSONArray.class, cb);
	}

	/**
	 * Missing string keys become "", ints become 0 and doubles 0.0, so a venue with no coordinates
	 * lands at 0,0. A missing or non-array "photos" gives an empty list.
	 */
	private LocationModel parseVenue(JSONObject jobj) {
		ArrayList<String> photos = new ArrayList<String>();
		JSONArray jphotos = jobj.optJSONArray("photos");
		if (jphotos != null) {
			for (int j = 0; j < jphotos.length(); j++) {
				photos.add(jphotos.optString(j));
			}
		}
		return new LocationModel(
				jobj.optString("place"),
				jobj.optString("category"),
				jobj.optString("address"),
				jobj.optString("venueid"),
				jobj.optInt("count_wines"),
				jobj.optInt("total_wine"),
				jobj.optDouble("latitude", 0),
				jobj.optDouble("longitude", 0),
				jobj.optDouble("rating", 0),
				jobj.optString("photo"),
				photos,
				jobj.optDouble("distance", 0),
				jobj.optString("city"),
				jobj.optString("country"),
				null,
				jobj.optString("openhours"));
	}

	/**
	 * Checks the wine in at the venue. Nothing is answered; a failure only shows a Toast.
	 */
	public void setUserLocation(User usr, String wineName, String wineId, String lat, String lng,
			String locationName, String locationId) {

		String URL = "https://app-server.example/api/v1/user_location";

		// Every value goes into the body as the string given, lat and lng included.
		JSONObject objReq = new JSONObject();
		try {
			objReq.put("wineid", wineId);
			objReq.put("winename", wineName);
			objReq.put("lat", lat);
			objReq.put("lng", lng);
			objReq.put("venueid", locationId);
			objReq.put("venuename", locationName);
		} catch (Exception e) {
			e.printStackTrace();
			// If the body cannot be built, nothing is sent and nothing is shown.
			return;
		}

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jobj, AjaxStatus status) {

				// An expired session returns with no Toast of this method's own. Only other
				// non-200 codes are shown, and success is silent.
				if (CallbackResponseValidator.check(activity, status.getCode()))
					return;

				if (status.getCode() != 200)
					Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG).show();
			}
		};

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		// The Cookie is session_name=sessionId, so SESS1 and 42 give "SESS1=42". usr must not be
		// null, or this throws before the request is sent.
		headers.put("Cookie", usr.getSession_name() + "=" + usr.getSessionId());
		headers.put("X-CSRF-Token", usr.getToken());
		cb.headers(headers);

		aq.post(URL, objReq, JSONObject.class, cb);
	}
}
