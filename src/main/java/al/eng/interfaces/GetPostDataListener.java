/*
 * A single callback that passes a linked list of timeline posts.
 */
package al.eng.interfaces;

import al.eng.model.TimelinePostModel;

import java.util.LinkedList;

public interface GetPostDataListener {

    void gotPosts(LinkedList<TimelinePostModel> posts);
}
