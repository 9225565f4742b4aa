// Stand-in for Play services' Person.
package com.google.android.gms.plus.model.people;

import org.json.JSONObject;

/**
 * This is a class with a constructor and a JSON reader, while Play services declares Person, Name
 * and Image as interfaces.
 */
public class Person {

    private final String id;
    private final String displayName;
    private final Name name;
    private final Image image;

    public Person(String id, String displayName, String givenName, String familyName, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.name = new Name(givenName, familyName);
        this.image = new Image(imageUrl);
    }

    public static Person fromJson(JSONObject o) {
        return new Person(o.optString("id", null), o.optString("displayName", null),
                o.optString("givenName", null), o.optString("familyName", null), o.optString("image", null));
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Name getName() {
        return name;
    }

    public Image getImage() {
        return image;
    }

    public static class Name {
        private final String givenName;
        private final String familyName;

        Name(String givenName, String familyName) {
            this.givenName = givenName;
            this.familyName = familyName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return familyName;
        }
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
