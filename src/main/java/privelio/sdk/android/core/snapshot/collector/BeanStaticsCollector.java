/*
 * Turns a class's public static fields and the results of its public static no-argument getters
 * into a name-to-string map using reflection; SnapshotDataFactory applies it to Build and
 * Build.VERSION. collect scrapes the fields first and the methods second, so a getter whose name
 * matches a field name overwrites that field's entry. A read or call that fails is recorded as an
 * empty string, and a null result is recorded as a null value.
 */
package privelio.sdk.android.core.snapshot.collector;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Extracts all public static fields and the results of public static getters found in the given
 * class via reflection
 */
public class BeanStaticsCollector {

    private Class<?> actOnClass;

    public BeanStaticsCollector(Class<?> someClass) {
        this.actOnClass = someClass;
    }

    /**
     * The Context argument is not used; the result depends only on the class given to the
     * constructor.
     */
    public Map<String, String> collect(Context ctx) {
        final Map<String, String> data = new HashMap<String, String>();
        scrapeAccessibleStaticFields(data);
        scrapeAccessibleStaticMethods(data);
        return data;
    }

    protected void scrapeAccessibleStaticMethods(final Map<String, String> data) {
        final Method[] methods = actOnClass.getMethods();
        for (Method method : methods) {
            // Skips instance methods, methods with parameters, names not starting with get or is,
            // and getClass; e.g. a static getRadioVersion() is called, while a static isFoo(int)
            // is skipped.
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length > 0
                    || (!method.getName().startsWith("get") && !method.getName().startsWith("is")) || method.getName().equals("getClass")) {
                continue;
            }
            try {
                final Object value = method.invoke(null);
                data.put(method.getName(), value != null ? value.toString() : null);
            } catch (Exception e) {
                // An empty string marks an invocation that threw, which keeps it apart from a
                // getter that returned null.
                data.put(method.getName(), "");
            }
        }
    }

    protected void scrapeAccessibleStaticFields(final Map<String, String> data) {
        // getFields also returns public fields inherited from superclasses and interfaces; the
        // static check keeps only class-level values.
        final Field[] fields = actOnClass.getFields();
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                final String key = field.getName();
                try {
                    final Object value = field.get(null);
                    data.put(key, value != null ? value.toString() : null);
                } catch (Exception e) {
                    data.put(key, "");
                }
            }
        }
    }

    /**
     * Collects the public static fields and static getter results of the given class as strings
     */
    public static Map<String, String> getMap(Context context, Class<?> someClass) {
        final BeanStaticsCollector collector = new BeanStaticsCollector(someClass);
        return collector.collect(context);
    }

}
