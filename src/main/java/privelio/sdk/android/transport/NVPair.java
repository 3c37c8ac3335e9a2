/*
 * Immutable name and value implementing the Apache HTTP NameValuePair interface, so it can be
 * passed wherever that library expects a parameter; neither part is checked, so either may be
 * null.
 */
package privelio.sdk.android.transport;

import org.apache.http.NameValuePair;

/**
 * A request parameter: a name and its value.
 */
public class NVPair implements NameValuePair {

    private final String name;
    private final String value;

    public NVPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
