package privelio.sdk.android.core.snapshot.collector;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects the results of the public static getters of a class.
 */
public final class ReflectionCollector {

    /**
     * A new map each call, filled by scrapeAccessibleStaticMethods.
     */
    public static Map<String, String> collectStaticGettersResults(Class<?> someClass) {
        final Map<String, String> result = new HashMap<String, String>();
        new BeanStaticsCollector(someClass).scrapeAccessibleStaticMethods(result);
        return result;
    }
}
