// Stand-in for Play services' Plus People API: the signed-in person and the people list of the social data file.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import stubs.SocialData;

public class People {

    public interface LoadPeopleResult {
        Status getStatus();

        PersonBuffer getPersonBuffer();
    }

    People() {
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return client.getAccount() == null ? null : Person.fromJson(client.getAccount());
    }

    /**
     * The page token is ignored and the whole list comes back at once, with no next page, unlike
     * the Plus API's paging.
     */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        final List<Person> people = new ArrayList<Person>();
        final boolean signedIn = client.isConnected() && client.getAccount() != null;
        if (signedIn) {
            JSONArray list = SocialData.section("google").optJSONArray("people");
            for (int i = 0; list != null && i < list.length(); i++) {
                people.add(Person.fromJson(list.optJSONObject(i)));
            }
        }
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult() {
            @Override
            public Status getStatus() {
                return new Status(signedIn ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
            }

            @Override
            public PersonBuffer getPersonBuffer() {
                return signedIn ? new PersonBuffer(people) : null;
            }
        });
    }
}
