package privelio.sdk.android.core.util;

import java.util.regex.Pattern;

/**
 * Tiny builder for regular expressions from readable steps.
 */
public class VerbalExpression {

    private final StringBuilder source = new StringBuilder();

    /**
     * Appends the value as a literal, so regex characters in it match themselves.
     */
    public VerbalExpression then(String value) {
        // The non-capturing group makes a later quantifier apply to the whole value, not just its
        // last character.
        source.append("(?:").append(Pattern.quote(value)).append(")");
        return this;
    }

    @Override
    public String toString() {
        return source.toString();
    }
}
