/*
 * Sends the app's post requests to a JSON web API through AQuery and turns the replies into
 * TimelinePostModel lists or status toasts. The two fetch methods build a URL and attach the same
 * three headers: JSON content type, the caller's session cookie and a CSRF token. They then parse
 * each array element field by field and hand the list to the registered GetPostDataListener.
 * likePost and both addPost overloads send a JSON body by POST and react to the reply only with a
 * toast, or in one case by closing the activity. Each reply first goes to
 * CallbackResponseValidator.check, and when that returns true the callback does nothing further.
 */
package al.eng.ServerComunicator;

import al.eng.interfaces.GetPostDataListener;
import al.eng.model.ModelWine;
import al.eng.model.TimelinePostModel;
import al.eng.model.User;
import al.eng.utils.Functions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.wineoox.R;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsComunicator {
	
	/**
	 * Set only by getPostsThatUserLikedAndCreated before its request; the other methods declare a
	 * local URL of the same name, which hides this field.
	 */
	String URL ;
	
	/**
	 * Receives every result of the two fetch methods: a non-empty list on success, or null for an
	 * empty array, a parse failure or a non-200 status. setListenerPost must be called before
	 * either fetch method runs its callback.
	 */
	GetPostDataListener listenerPost ;
	
	/**
	 * Passed to CallbackResponseValidator.check in every callback; the first addPost also uses it
	 * to find the progress view and to finish the screen. Only the Activity constructor sets it.
	 */
	private Activity parentAct ;
	
	/**
	 * Used for toasts and to build the AQuery instance; with the Activity constructor it is the
	 * activity's base context rather than the activity itself.
	 */
	private Context parent ;
	
    private ProgressDialog dialog;
    /**
     * One instance serves every request made by this object, which is what lets cancel reach them.
     */
    private AQuery aq;

	public PostsComunicator(Activity act)
	{
		this.parentAct = act ;
		this.parent = act.getBaseContext();
		dialog = new ProgressDialog(act);
		aq = new AQuery(parent);
	}
	
	/**
	 * Leaves parentAct null, so the callbacks pass null to CallbackResponseValidator.check.
	 */
	public PostsComunicator(Context context)
	{
		this.parent = context ;
		dialog = new ProgressDialog(context);
		aq = new AQuery(parent);
	}
	
	public void setListenerPost(GetPostDataListener listenerPost) {
		this.listenerPost = listenerPost;
	}


	
	/**
	 * Loads one page of the home timeline. A pageNumber of 0 or below requests the bare endpoint,
	 * while a positive value is added as a page parameter, so page 3 becomes
	 * homepage_content?page=3. The request is asynchronous, and the method returns before any
	 * result reaches listenerPost.
	 */
	public void getPostsFromServer(String cookie, int pageNumber,String token)
	{
		    
		// An empty or null cookie or token only shows a toast with the value between bars; the
		// request is still sent with it.
		if(cookie == null || cookie.length()==0)
		{
			Toast.makeText(parent, "getPostsFromServer cookie |"+cookie+"|", Toast.LENGTH_LONG).show();
		}
		
		if(token == null || token.length()==0)
		{
			Toast.makeText(parent, "getPostsFromServer token |"+token+"|", Toast.LENGTH_LONG).show();
		}
		
		
		
		
		String URL	= "https://app-server.example/api/v1/homepage_content" ;
		
		if(pageNumber > 0)
			URL += "?page=" + pageNumber;
		try
		{
		 	AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
		        @Override
		        public void callback(String url, JSONArray jarr, AjaxStatus status) 
		        {
		        	if(!CallbackResponseValidator.check(parentAct, status.getCode()))
		        	{
			        	if(status.getCode() == 200)
			        	{
			        		
			        		// Collects one model per array element in server order, and this list
			        		// is what gotPosts receives.
			        		LinkedList<TimelinePostModel> posts = new LinkedList<TimelinePostModel>();
			        		
			        		try {
								
								for(int i=0; i<jarr.length();i++)
								{
									// getJSONObject throws if an element is not an object; that
									// jumps to the outer catch, which drops every post parsed so
									// far and reports null.
									JSONObject jobj = jarr.getJSONObject(i);
									
									TimelinePostModel post = new TimelinePostModel();
									
									// Each field sits in its own try, so a missing or mistyped key
									// leaves only that field at the model's default and parsing
									// goes on with the next one.
									try
									{
										post.setUserId(jobj.getInt("uid"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
										// Only the first entry of the media array is used, turned
										// into a full image URL by
										// Functions.getIMGPathInHTTPProtocol.
										post.setWinePhotoUrl(Functions.getIMGPathInHTTPProtocol(jobj.getJSONArray("media").getString(0)));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
							
									// Catches Exception rather than JSONException, so a failure
									// inside the time formatting is swallowed as well.
									try
									{
									// posttime is in seconds since the epoch, the unit getTimeOfEventFromNow reads.
									// The value is stored as relative text, not as a Timestamp.
									post.setPostTime(Functions.getTimeOfEventFromNow(new Timestamp(jobj.getLong("posttime")),parent));
									}catch (Exception e) {
										e.printStackTrace();
									}
									
								
									
									
									try
									{
										// A value of exactly "[]" is skipped, leaving the model's
										// wine name unset; posttype below is handled the same way.
										if(!jobj.getString("winename").equals("[]"))
										post.setWineName(jobj.getString("winename"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									
									try
									{
									post.setWineYear(jobj.getInt("wineyear"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
									if(!jobj.getString("posttype").equals("[]"))
									post.setPostType(jobj.getString("posttype"));
									}catch (JSONException e) {
										e.printStackTrace();
									}
									
									
									
									try
									{
									// Any count above zero means the current user liked the post;
									// a missing key also gives false.
									post.setPostLiked(jobj.getInt("likedbyme")>0?true:false);
									}catch (JSONException e) {
										e.printStackTrace();
										post.setPostLiked(false);
									}
									
									
									try
									{
									// postliked holds the number of likes, unlike likedbyme above,
									// which only marks the current user's like.
									post.setPostNrLikes(jobj.getInt("postliked"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									try
									{
									// Integer division by 20 drops the remainder: 87 becomes 4,
									// 100 becomes 5 and 19 becomes 0.
									post.setUserRate(jobj.getInt("user_rate") /  20);
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
									// Read from the nested winerating object and scaled like
									// user_rate, so an average of 70 becomes 3; the count below is
									// stored unscaled.
									post.setAverageRating(jobj.getJSONObject("winerating").getInt("average") /  20);
									}catch (JSONException e) {
										e.printStackTrace();
									}
									
									
									try
									{
									post.setCountRates(jobj.getJSONObject("winerating").getInt("count"));
									}catch (JSONException e) {
										e.printStackTrace();
									}
									
									
									try
									{
									post.setWineId(jobj.getInt("wineid"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
										// Zero, negative or missing prices are all stored as 0.0,
										// so this parser never gives the model a price below zero.
										if(jobj.getDouble("price") > 0)
											post.setPrice(jobj.getDouble("price"));
										else
											post.setPrice(0.0);
									}catch (JSONException e) {
										post.setPrice(0.0);
										e.printStackTrace();
									}
									
									
									try
									{
										post.setWineryId(jobj.getInt("wineryid"));
									}catch (Exception e) {
										e.printStackTrace();
									}
									
									try
									{
										post.setWineryName(jobj.getString("wineryname"));
									}catch (Exception e) {
										e.printStackTrace();
									}
									
									
									try
									{
									post.setUserlocation(jobj.getString("userlocation"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
										
									post.setPostid(jobj.getInt("postid"));
									
									}catch (JSONException e) {
										e.printStackTrace();
									}
									
									
									try
									{
									post.setUserId(jobj.getInt("uid"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
									post.setFirstname(jobj.getString("firstname"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
									post.setLastname(jobj.getString("lastname"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
									post.setUsername(jobj.getString("username"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
									// profilepicture goes through the same URL conversion as the
									// media entry.
									post.setFriendPhotoUrl(Functions.getIMGPathInHTTPProtocol(jobj.getString("profilepicture")));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
										
									posts.add(post);
								}
								// An empty array is reported as null rather than as an empty list,
								// so the listener sees the same value for no posts and for a
								// failure.
								if(posts.isEmpty())
								{
									listenerPost.gotPosts(null);
									return ;
								}
							
								listenerPost.gotPosts(posts);	
								
								
								
							} catch (JSONException e) {
								e.printStackTrace();
								listenerPost.gotPosts(null);	
							}
			        	}
			        	else 
			        	{
			        		// A non-200 status still sends null to the listener, but the toast
			        		// appears only for page 0, so a failed load of a later page shows no
			        		// message.
			        		if(pageNumber == 0)
			        			Toast.makeText(parent.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG).show();
			        		listenerPost.gotPosts(null);	
			        	}
		        	
		        	
		        	}
		        }
		    };
		    
		    Map<String, String> headers = new HashMap<String, String>();
		    
		    headers.put("Content-Type", "application/json");
		    headers.put("Cookie", cookie);
		    headers.put("X-CSRF-Token", token);
		    
		    // The headers travel on the callback object, so they must be set before ajax is
		    // called.
		    cb.headers(headers);
		    
		    aq.progress(parent).ajax(URL, JSONArray.class, cb);
		    
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads one page of a user's posts: listType 1 picks the posts the user liked, and any other
	 * value the posts the user created. The username is URL-encoded, so "a b" is sent as a%20b,
	 * and the page number is always appended, including 0.
	 */
	public void getPostsThatUserLikedAndCreated(String cookie,String token,String username,int listType,int pageNumber)
	{
		
		if(listType==1)//liked posts
		URL	= "https://app-server.example/api/v1/userliked_posts?username="+Uri.encode(username)+"&page="+pageNumber ;
		else //created posts
		URL="https://app-server.example/api/v1/user_posts?username="+Uri.encode(username)+"&page="+pageNumber ;	
		
		try
		{
		 	AjaxCallback<JSONArray> cb = new AjaxCallback<JSONArray>() {
		        @Override
		        public void callback(String url, JSONArray jarr, AjaxStatus status) 
		        {
		        	if(!CallbackResponseValidator.check(parentAct, status.getCode()))
		        	{
			        	if(status.getCode() == 200)
			        	{
			        		
			        		LinkedList<TimelinePostModel> posts = new LinkedList<TimelinePostModel>();
			        		
			        		try {
								
								for(int i=0; i<jarr.length();i++)
								{
									JSONObject jobj = jarr.getJSONObject(i);
									
									TimelinePostModel post = new TimelinePostModel();
									
									try
									{
										post.setUserId(jobj.getInt("uid"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
										// Unlike the timeline, the first media entry is stored as
										// sent, without getIMGPathInHTTPProtocol.
										post.setWinePhotoUrl(jobj.getJSONArray("media").getString(0));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
										// Keeps the raw Timestamp through setPostTimeStamp instead
										// of storing relative text as the timeline does.
										post.setPostTimeStamp(new Timestamp(jobj.getLong("posttime")));
									}catch (JSONException e) {
										e.printStackTrace();
									}
									
								
									
									
									try
									{
										if(!jobj.getString("winename").equals("[]"))
										post.setWineName(jobj.getString("winename"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									
									
									try
									{
										// wineregion, winetype, averageprice and comment_count are
										// read only by this parser, not by the timeline one.
										if(!jobj.getString("wineregion").equals("[]"))
										post.setWineRegion(jobj.getString("wineregion"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
									post.setWineYear(jobj.getInt("wineyear"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
									if(!jobj.getString("posttype").equals("[]"))
									post.setPostType(jobj.getString("posttype"));
									}catch (JSONException e) {
										e.printStackTrace();
									}
									
									
									
									try
									{
									post.setPostLiked(jobj.getInt("likedbyme")>0?true:false);
									}catch (JSONException e) {
										e.printStackTrace();
										post.setPostLiked(false);
									}
									
									
									try
									{
									// getInt truncates a fractional number, so an average price of
									// 12.9 is stored as 12.
									post.setAveragePrice(jobj.getInt("averageprice"));
									}catch (JSONException e) {
										e.printStackTrace();
									}
									
									try
									{
									// Here the user's rating comes from winerating.user, while the
									// timeline reads a top-level user_rate; both are divided by
									// 20.
									post.setUserRate(jobj.getJSONObject("winerating").getInt("user") /  20);
									}catch (JSONException e) {
										e.printStackTrace();
									}
									
									
									try
									{
									post.setAverageRating(jobj.getJSONObject("winerating").getInt("average") /  20);
									}catch (JSONException e) {
										e.printStackTrace();
									}
									
									
									try
									{
									post.setCountRates(jobj.getJSONObject("winerating").getInt("count"));
									}catch (JSONException e) {
										e.printStackTrace();
									}
									
									
									
							
									
									try
									{
									post.setWineId(jobj.getInt("wineid"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
									post.setComment_count(jobj.getInt("comment_count"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									
									
									try
									{
										
									post.setPostid(jobj.getInt("postid"));
									
									}catch (JSONException e) {
										e.printStackTrace();
									}
									
								
									
									
									
									try
									{
										
									post.setUsername(jobj.getString("username"));
									
									}catch (JSONException e) {
										e.printStackTrace();
									}
									
									
								
									
									
									
									try
									{
										
									post.setWineType(jobj.getString("winetype"));
									
									}catch (JSONException e) {
										e.printStackTrace();
									}
									
								
									
									
									try
									{
									post.setFriendPhotoUrl(Functions.getIMGPathInHTTPProtocol(jobj.getString("profilepicture")));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									
								
									try
									{
										
									// The winery name is always a single space for these lists,
									// because the reply's winery fields are not read here.
									post.setWineryName(" ");
									
									}catch (Exception e) {
										e.printStackTrace();
									}
									
									try
									{
									post.setFirstname(jobj.getString("firstname"));
									}catch(JSONException e)
									{
										e.printStackTrace();
									}
									
									
									try
									{
										
										// Without a lastname key a single space is stored instead.
										if(!jobj.has("lastname"))
											post.setLastname(" "); 
										else
											post.setLastname(jobj.getString("lastname"));
									
									}catch (JSONException e) {
										e.printStackTrace();
									}
										
									
									
									
									posts.add(post);
								}
								if(posts.isEmpty())
								{
								
								
									listenerPost.gotPosts(null);
									return ;
								}
								
							
								listenerPost.gotPosts(posts);	
								
								
								
							} catch (JSONException e) {
								e.printStackTrace();
								listenerPost.gotPosts(null);	
							}
			        	}
			        	else 
			        	{
			        		// Unlike the timeline, every non-200 status shows a toast, whatever
			        		// the page.
			        		Toast.makeText(parent.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG).show();
			        		listenerPost.gotPosts(null);	
			        	}
		        	
		        	
		        	}
		        }
		    };
		    
		    Map<String, String> headers = new HashMap<String, String>();
		    
		    headers.put("Content-Type", "application/json");
		    headers.put("Cookie", cookie);
		    headers.put("X-CSRF-Token", token);
		    
		    cb.headers(headers);
		    
		    aq.progress(parent).ajax(URL, JSONArray.class, cb);
		    
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * Sends a like for one post as a JSON POST. The body carries the id as a string together with
	 * three fixed values, and the reply is not parsed.
	 */
	public void likePost(int id,String token,String cookie)
	{
		String URL = "https://app-server.example/api/v1/like" ;
		
		JSONObject objReq = new JSONObject();
		try {
			objReq.putOpt("widget_id", "1");
			objReq.putOpt("content_id", ""+id);
			objReq.putOpt("content_type", "node");
			objReq.putOpt("widget_mode", "1");

		 	AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
		        @Override
		        public void callback(String url, JSONObject jobj, AjaxStatus status) 
		        {
		        
		        	if(!CallbackResponseValidator.check(parentAct, status.getCode()))
		        	{
		        		// Status -103 is handled the same way as 200 and shows no toast; any other
		        		// code shows the status message.
		        		if(status.getCode() == 200 || status.getCode() == -103 )
		        		{		       	
		        			//PRANOJM REZULTATIN
			        	}
			        	else 
			        	{
			        		Toast.makeText(parent.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG).show();
			        	}
		        		// The base AjaxCallback handling runs only when the validator lets the
		        		// reply through.
		        		super.callback(url, jobj, status);
		        	}
		        }
		    };
		    
		    Map<String, String> headers = new HashMap<String, String>();
		    
		    headers.put("Content-Type", "application/json");
		    headers.put("Cookie", cookie);
		    headers.put("X-CSRF-Token", token);
		    
		    cb.headers(headers);
		    
		    aq.post(URL, objReq, JSONObject.class, cb);
		    
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Creates a post from form values as a JSON POST. Each field is nested in an {"und":[{...}]}
	 * object. An image is added only for recognize posts with a photo, a rate only for rating
	 * posts and a body only for tasting notes. A null postType throws before the request is built,
	 * and the catch at the end means nothing is sent.
	 */
	public void addPost(User userpassed, ModelWine winePassed,String token,String cookie,File photoFile,String title,String postType,int rate,String tastingnote)
	{
		
		
		String URL = "https://app-server.example/api/v1/node/createpost" ;
		
		JSONObject objReq = new JSONObject();
		try {
			
			
			//image base64 stuff
			if(photoFile!=null && postType.equalsIgnoreCase("recognize"))
			{
				
				// When Functions.getPhotoFileBase64 returns null, the request goes out without an
				// imagefile entry.
				String fileContentJSON = Functions.getPhotoFileBase64(photoFile,600);
				if(fileContentJSON != null)
				{
					JSONObject imageFileJObj = new JSONObject();
					
					imageFileJObj.putOpt("file", fileContentJSON);
					
					//filename
					Calendar c = Calendar.getInstance(); 
					// The file name joins a two-digit day, the full month name in the default
					// locale, the four-digit year, hours, minutes and seconds, then the user id
					// and ".jpg", so two posts by one user in the same second get the same name.
					SimpleDateFormat sdf = new SimpleDateFormat("ddMMMMyyyyHHmmss");
					String strDate = sdf.format(c.getTime());
					
					imageFileJObj.putOpt("filename", strDate + userpassed.getUserId()+".jpg");
					
					objReq.putOpt("imagefile",imageFileJObj);
					
				}
			}
			
			JSONObject postJObj = new JSONObject();
			
			
			
			postJObj.putOpt("type", "post");
			postJObj.putOpt("title", title);
			
			
			JSONObject title_field= new JSONObject().put("und", new JSONArray().put(0, new JSONObject().putOpt("value", title)));
			
			postJObj.putOpt("title_field", title_field);
			
			// A known wine is referenced as its name followed by its id in parentheses, so wine
			// "X" with id 42 gives "X (42)"; id 0 sends an empty target_id instead.
			if(winePassed.getWineId() != 0 ) {
				
				JSONObject field_wine = new JSONObject().put("und", new JSONArray().put(0, new JSONObject().putOpt("target_id", winePassed.getWineName()+" ("+winePassed.getWineId()+")")));
				
				postJObj.putOpt("field_wine", field_wine);
			 
			}else 
			{
					JSONObject field_wine = new JSONObject().put("und", new JSONArray().put(0, new JSONObject().putOpt("target_id", "")));						
					postJObj.putOpt("field_wine", field_wine);
			}
			// Any other post type sends no field_post_type at all.
			if(postType.equalsIgnoreCase("rating") || postType.equalsIgnoreCase("recognize") || postType.equalsIgnoreCase("tastingnote")) {
				JSONObject field_post_type = new JSONObject().put("und", new JSONArray().put(0, new JSONObject().putOpt("value", postType)));						
				postJObj.putOpt("field_post_type", field_post_type);
			}
			
			objReq.putOpt("post", postJObj);
			
			if(postType.equalsIgnoreCase("rating")) {
				
				JSONObject ratingJObj = new JSONObject();
				ratingJObj.put("value", rate);
				objReq.putOpt("rate", ratingJObj);
			}
			if(postType.equalsIgnoreCase("tastingnote")) {
				
				// body is added to postJObj after postJObj was put into objReq; org.json stores
				// the object itself, so the body still goes out inside "post".
				JSONObject field_body= new JSONObject().put("und", new JSONArray().put(0, new JSONObject().putOpt("value", tastingnote)));
				postJObj.putOpt("body", field_body);
				
				
			}
			// Always sent as text, so an unknown wine gives "0".
			objReq.put("wineid", ""+winePassed.getWineId());
			
		 	AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
		        @Override
		        public void callback(String url, JSONObject jobj, AjaxStatus status) 
		        {
		        	
		        
		         	if(!CallbackResponseValidator.check(parentAct, status.getCode()))
		        	{
			        	if(status.getCode() == 200)
			        	{
			        		//PRANOJME REZULTATIN E POST
			        	}
			        	else 
			        	{
			        		Toast.makeText(parent.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG).show();
			        	}
			        	
			        	// When the wine is unknown, the activity is closed after any reply the
			        	// validator passes, whether successful or not.
			        	if(winePassed.getWineId()==0)
			        	parentAct.finish();
			        	
		        	
		        	}
		        }
		    };
		    
		    Map<String, String> headers = new HashMap<String, String>();
		    
		    headers.put("Content-Type", "application/json");
		    headers.put("Cookie", cookie);
		    headers.put("X-CSRF-Token", token);
		    
		    cb.headers(headers);
		   	
		    
		    if(objReq!=null)
		    {
		    	// A known wine posts without a progress indicator; an unknown one shows progress
		    	// on the relative_sending_unrecognized view, which must exist in the activity's
		    	// layout.
		    	if(winePassed.getWineId() != 0 )
		    	aq.post(URL, objReq, JSONObject.class, cb);
		    	else
		    	aq.progress(parentAct.findViewById(R.id.relative_sending_unrecognized)).post(URL, objReq, JSONObject.class, cb);
		    }
		    
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Sends an already built createpost body. The cookie header joins the user's session name and
	 * session id with "=", and the token also comes from the user, so the caller passes no
	 * headers. Nothing from the reply is forwarded, and no progress is shown.
	 */
	public void addPost(User userpassed,JSONObject jRequest)
	{
		String URL = "https://app-server.example/api/v1/node/createpost" ;
		
	 	AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
	        @Override
	        public void callback(String url, JSONObject jobj, AjaxStatus status) 
	        {
	        
	        	if(!CallbackResponseValidator.check(parentAct, status.getCode()))
	        	{
	        		if(status.getCode() == 200 )
	        		{		       	
	        			//PRANOJM REZULTATIN
		        	}
		        	else 
		        	{
		        		Toast.makeText(parent.getApplicationContext(), status.getMessage(), Toast.LENGTH_LONG).show();
		        	}
	        	}
	        }
	    };
	    
	    Map<String, String> headers = new HashMap<String, String>();
	    
	    headers.put("Content-Type", "application/json");
	    headers.put("Cookie", userpassed.getSession_name()+"="+userpassed.getSessionId());
	    headers.put("X-CSRF-Token", userpassed.getToken());
	    
	    cb.headers(headers);
	   	
	    
	    aq.post(URL, jRequest, JSONObject.class, cb);
	    
	}
	
	/**
	 * Asks AQuery to cancel the ajax requests still pending on this object's instance.
	 */
	public void cancel(){
		
		
		if(aq != null)
		aq.ajaxCancel();
		
	}
	
	
	

}
