// Stand-in for the host platform: the tags the audio engine read from a file, by name
// ("track name", "artist", ...).
package danger.audio;

import java.util.HashMap;

public class Metatag {
    private final HashMap mTags = new HashMap();

    Metatag() {
    }

    void put(String name, String value) {
        mTags.put(name, value);
    }

    public String get(String name) {
        return (String) mTags.get(name);
    }
}
