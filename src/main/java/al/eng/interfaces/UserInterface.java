/*
 * Account callbacks. Three report an int response code, two pass a User, two pass
 * StatesAndCityModel lists for states and cities, and two pass users matched from Facebook or
 * Google friends.
 */
package al.eng.interfaces;

import al.eng.model.StatesAndCityModel;
import al.eng.model.User;

import java.util.ArrayList;

public interface UserInterface {

    void onResetPasswordResult(int responseCode);

    void onRegisterUser(User user);

    void onGetUserProfileData(User user);

    void onChangeUserPass(int responseCode);

    void onChangeUserDetailListener(int responseCode);

    void onGotStates(ArrayList<StatesAndCityModel> states);

    void onGotCity(ArrayList<StatesAndCityModel> cities);

    void onGotFacebookFriendOnWineoox(ArrayList<User> usersOnWineoox);

    void onGotGoogleFriendOnWineoox(ArrayList<User> usersOnWineoox);
}
