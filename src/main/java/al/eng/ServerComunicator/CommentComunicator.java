/*
 * Sends the comment requests through AQuery and reports on the one shared listener, which must be
 * set before a response arrives or the result is dropped. Each response first goes to
 * CallbackResponseValidator.check. On an expired session getComments stops without a callback, but
 * addComment still reports false. The fields of each comment object are copied into a
 * CommentModel, and any parse failure gives null instead of a partial list.
 */
package al.eng.ServerComunicator;

import al.eng.interfaces.GetCommentListener;
import al.eng.model.CommentModel;
import al.eng.utils.Functions;

import android.app.Activity;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and adds the comments of a post or a wine (both are nodes, named by nid).
 */
public class CommentComunicator {

	/**
	 * Serves as the context for the validator and every Toast, so the callbacks depend on this
	 * activity.
	 */
	private Activity activity;
	private AQuery aq;
	private GetCommentListener listener;

	public CommentComunicator(Activity act) {
		activity = act;
		aq = new AQuery(activity);
	}

	public void setListener(GetCommentListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers gotComents with the comments, newest first, or with null on an error.
	 */
	public void getComments(int nid, String cookie) {

		// The nid goes into the query unchanged, so 12 gives "?nid=12".
		String URL = "https://app-server.example/api/v1/comments?nid=" + nid;

		AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {

			@Override
			public void callback(String url, JSONArray jarr, AjaxStatus status) {

				// When this returns true the user is already signed out and LoginActivity is open,
				// so the listener is not told at all.
				if (CallbackResponseValidator.check(activity, status.getCode()))
					return;

				LinkedList<CommentModel> comments = null;

				// Any other code, including 401 or 403 with no stored user, shows the status
				// message and passes null.
				if (status.getCode() == 200) {
					try {
						comments = new LinkedList<CommentModel>();
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject jobj = jarr.getJSONObject(i);
							CommentModel cm = new CommentModel();
							// Missing keys give userid 0, null names and picture path, and an
							// empty comment text.
							cm.setUserid(jobj.optInt("userid"));
							cm.setUsername(jobj.optString("username", null));
							cm.setFirstname(jobj.optString("firstname", null));
							cm.setLastname(jobj.optString("lastname", null));
							cm.setUserPhotoUrl(Functions.getIMGPathInHTTPProtocol(jobj.optString("profilepicture", null)));
							cm.setComment(jobj.optString("comment", ""));
							// The date is optional. When it is present it is read as epoch
							// milliseconds, the unit Timestamp(long) takes.
							if (jobj.has("commentdate"))
								cm.setCommentdate(new Timestamp(jobj.getLong("commentdate")));
							comments.add(cm);
						}
					} catch (Exception e) {
						e.printStackTrace();
						comments = null;
					}
				} else {
					Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG).show();
				}

				// The listener is optional, so with none set the result is discarded.
				if (listener != null)
					listener.gotComents(comments);
			}
		};

		cb.header("Content-Type", "application/json");
		cb.header("Cookie", cookie);
		aq.ajax(URL, JSONArray.class, cb);
	}

	/**
	 * Always answers commentAdded, true only when the server accepted the comment.
	 */
	public void addComment(int nid, String text, String token, String cookie) {

		String URL = "https://app-server.example/api/v1/comment";

		JSONObject objReq = new JSONObject();
		try {
			// With nid 12 and text "Hi" the body is
			// {"nid":"12","comment_body":{"und":[{"value":"Hi"}]}}. The nid is sent as a string.
			objReq.put("nid", String.valueOf(nid));
			objReq.put("comment_body", new JSONObject().put("und",
					new JSONArray().put(new JSONObject().put("value", text))));
		} catch (Exception e) {
			e.printStackTrace();
			// If the body cannot be built, false is reported at once and no request is sent.
			if (listener != null)
				listener.commentAdded(false);
			return;
		}

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jobj, AjaxStatus status) {

				// Unlike getComments, the listener still gets false after a session-expiry
				// sign-out. The Toast is skipped in that case because the validator shows its own.
				boolean handled = CallbackResponseValidator.check(activity, status.getCode());

				if (!handled && status.getCode() != 200)
					Toast.makeText(activity.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG).show();

				if (listener != null)
					listener.commentAdded(status.getCode() == 200);
			}
		};

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		headers.put("Cookie", cookie);
		// Only the post sends the CSRF token. The read needs just the Cookie.
		headers.put("X-CSRF-Token", token);
		cb.headers(headers);

		aq.post(URL, objReq, JSONObject.class, cb);
	}
}
