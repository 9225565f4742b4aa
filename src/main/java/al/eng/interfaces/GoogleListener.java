/*
 * Google callbacks: the signed-in Person with an email, and a list of friends as User objects.
 */
package al.eng.interfaces;

import al.eng.model.User;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;

public interface GoogleListener {

    void onGoogleLogin(Person person, String email);

    void onGoogleFriendListRetrived(ArrayList<User> friends);
}
