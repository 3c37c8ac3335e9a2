package privelio.sdk.android.core.snapshot.collector;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Extracts all public static fields found in the given class via reflection as boolean values
 */
public class BeanStaticBooleanFieldCollector {

    private Class<?> actOnClass;

    public BeanStaticBooleanFieldCollector(Class<?> someClass) {
        this.actOnClass = someClass;
    }

    /**
     * The context argument is not used; the map depends only on the class.
     */
    public Map<String, Boolean> collect(Context ctx) {
        final Map<String, Boolean> data = new HashMap<String, Boolean>();
        scrapeAccessibleStaticFields(data);
        return data;
    }

    protected void scrapeAccessibleStaticFields(final Map<String, Boolean> data) {
        // getFields returns only public fields, including inherited ones, so private constants are
        // never read.
        final Field[] fields = actOnClass.getFields();
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                final String key = field.getName();
                try {
                    final Object value = field.get(null);
                    // True only when the value's text is exactly "true"; null, any other text and
                    // fields that fail to read all give false or no entry.
                    data.put(key, value != null && "true".equals(value.toString()));
                } catch (Exception e) {
                    // ignore, we are just iterating all
                }
            }
        }
    }

    /**
     * Collects the public static fields of the given class as boolean values
     */
    public static Map<String, Boolean> getMap(Context context, Class<?> someClass) {
        // Static helper that builds a new collector for each call.
        final BeanStaticBooleanFieldCollector collector = new BeanStaticBooleanFieldCollector(someClass);
        return collector.collect(context);
    }

}
