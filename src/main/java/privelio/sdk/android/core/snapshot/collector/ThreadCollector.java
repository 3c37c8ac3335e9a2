package privelio.sdk.android.core.snapshot.collector;

/**
 * Describes the thread a crash happened on.
 */
public final class ThreadCollector {

    /**
     * Lines "id=", "name=", "priority=" and, when the thread still has one, "groupName=".
     */
    public static String collect(Thread t) {
        if (t == null) {
            // Placeholder text when no thread is given; the result is never null.
            return "No broken thread";
        }
        final StringBuilder result = new StringBuilder();
        result.append("id=").append(t.getId()).append('\n');
        result.append("name=").append(t.getName()).append('\n');
        result.append("priority=").append(t.getPriority()).append('\n');
        // Null once the thread has terminated, so the group line is then left out.
        final ThreadGroup group = t.getThreadGroup();
        if (group != null) {
            result.append("groupName=").append(group.getName()).append('\n');
        }
        return result.toString();
    }
}
