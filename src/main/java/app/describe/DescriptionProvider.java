package app.describe;

/**
 * Describes a thread for a log line, e.g. "Thread: main".
 */
public interface DescriptionProvider {
    String describeThread(Object thread);
}
