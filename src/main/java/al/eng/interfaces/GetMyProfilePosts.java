/*
 * Three callbacks that each pass a WineModel list: wish list, rated wines and own wines.
 */
package al.eng.interfaces;

import al.eng.model.WineModel;

import java.util.ArrayList;

public interface GetMyProfilePosts {

    void getServerWishListData(ArrayList<WineModel> wines);

    void getServerRatedWinesListener(ArrayList<WineModel> wines);

    void getServerMyWinesData(ArrayList<WineModel> wines);
}
