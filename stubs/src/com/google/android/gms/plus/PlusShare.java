// Stand-in for Play services' PlusShare: the builder gives an ACTION_SEND intent with the text, link and recipients.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public final class PlusShare {

    private PlusShare() {
    }

    public static Person createPerson(String id, String displayName) {
        return new Person(id, displayName, null, null, null);
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);
        private CharSequence text = "";
        private Uri contentUrl;

        public Builder(Context context) {
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text == null ? "" : text;
            return this;
        }

        public Builder setRecipients(List<Person> recipients) {
            ArrayList<String> ids = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            for (Person p : recipients) {
                ids.add(p.getId());
                names.add(p.getDisplayName());
            }
            intent.putStringArrayListExtra("recipient_ids", ids);
            intent.putStringArrayListExtra("recipient_names", names);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            contentUrl = uri;
            return this;
        }

        public Intent getIntent() {
            // Unlike the real builder, the link is appended to the text after a newline instead of
            // going in its own extra, and no target app is set.
            intent.putExtra(Intent.EXTRA_TEXT, contentUrl == null ? text.toString() : text + "\n" + contentUrl);
            return intent;
        }
    }
}
