/*
 * Reports whether the profile or the cover picture changed, with its URL.
 */
package al.eng.interfaces;

public interface ChangePictureListener {

    void onChangedProfilePicture(boolean isChanged, String url);

    void onChangedCoverPicture(boolean isChanged, String url);
}
