/*
 * A single callback with no arguments, so it signals and carries no data.
 */
package al.eng.interfaces;

public interface GetServerUserProfilePostsListener {

    void getServerUserProfilePosts();
}
