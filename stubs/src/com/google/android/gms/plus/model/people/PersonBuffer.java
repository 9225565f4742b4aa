// Stand-in for Play services' PersonBuffer.
package com.google.android.gms.plus.model.people;

import java.util.List;

public class PersonBuffer {

    private final List<Person> people;

    public PersonBuffer(List<Person> people) {
        this.people = people;
    }

    public int getCount() {
        return people.size();
    }

    public Person get(int i) {
        return people.get(i);
    }

    /**
     * Frees nothing here, unlike Play services.
     */
    public void close() {
    }
}
