// Reader of the sign-in stand-ins' data file (stubs/data/social.json, or the file named by the social.data property).
package stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class SocialData {

    private SocialData() {
    }

    /** The "facebook" or "google" part of the file. */
    public static JSONObject section(String name) {
        String path = System.getProperty("social.data", "stubs/data/social.json");
        try {
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            return new JSONObject(text).getJSONObject(name);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("social data " + path + ": " + e.getMessage(), e);
        }
    }
}
