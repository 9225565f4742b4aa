/*
 * Callbacks for CommentComunicator: the fetched comment list, and the add result.
 */
package al.eng.interfaces;

import al.eng.model.CommentModel;

import java.util.LinkedList;

public interface GetCommentListener {

    void gotComents(LinkedList<CommentModel> comments);

    void commentAdded(boolean added);
}
