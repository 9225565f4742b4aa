// Stand-in for Facebook SDK 3's Request: "me" and friends answer from the social data file; a post to a feed succeeds.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.SocialData;

public class Request {

    private static int posts;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final HttpMethod method;
    private Callback callback;
    private GraphUserCallback userCallback;
    private GraphUserListCallback listCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.method = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        Request r = new Request(session, "me", null, HttpMethod.GET, null);
        r.userCallback = callback;
        return r;
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        Request r = new Request(session, "me/friends", null, HttpMethod.GET, null);
        r.listCallback = callback;
        return r;
    }

    public static RequestAsyncTask executeBatchAsync(Request... requests) {
        return new RequestAsyncTask(requests).execute();
    }

    public RequestAsyncTask executeAsync() {
        return new RequestAsyncTask(this).execute();
    }

    /**
     * Unlike the SDK, which sends the request to the Graph API, the stub answers without network
     * access. "me" and "me/friends" come from the social data file. A POST to a path ending in
     * /feed returns an id built from the account id and a counter, provided publish_actions was
     * granted. Anything else returns an error response.
     */
    void run() {
        GraphUser user = null;
        List<GraphUser> friends = null;
        Response response;
        if (session == null || !session.isOpened()) {
            response = new Response(null, new FacebookRequestError("Session is not open"));
        } else if (userCallback != null) {
            user = new GraphUser(SocialData.section("facebook").optJSONObject("account"));
            response = new Response(user, null);
        } else if (listCallback != null) {
            JSONArray data = SocialData.section("facebook").optJSONArray("friends");
            friends = new ArrayList<GraphUser>();
            for (int i = 0; data != null && i < data.length(); i++) {
                friends.add(new GraphUser(data.optJSONObject(i)));
            }
            response = new Response(new GraphObject(json("data", data)), null);
        } else if (method == HttpMethod.POST && graphPath.endsWith("/feed")) {
            if (!session.getPermissions().contains("publish_actions")) {
                response = new Response(null, new FacebookRequestError("publish_actions not granted"));
            } else {
                String me = SocialData.section("facebook").optJSONObject("account").optString("id");
                response = new Response(new GraphObject(json("id", me + "_" + (++posts))), null);
            }
        } else {
            response = new Response(null, new FacebookRequestError("Unsupported request " + method + " " + graphPath));
        }
        if (userCallback != null) {
            userCallback.onCompleted(user, response);
        } else if (listCallback != null) {
            listCallback.onCompleted(friends, response);
        } else if (callback != null) {
            callback.onCompleted(response);
        }
    }

    private static JSONObject json(String key, Object value) {
        try {
            return new JSONObject().put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
