package apps.contacts;

import java.util.HashMap;

/**
 * Maps the names the sync service gives labels and categories to the names the app shows. A name
 * the map doesn't hold is shown as it is; no names are mapped unless the service's names differ
 * from the app's, and none do here.
 */
class TranslationMap
{
    static final HashMap sLabels = new HashMap();
    static final HashMap sCategories = new HashMap();

    static String getTranslation(HashMap inMap, String inName)
    {
        if (inName == null)
            return null;
        String translated = (String)inMap.get(inName);
        return translated != null ? translated : inName;
    }
}
