package sybetro.project.fb.view.properties;

/**
 * Handles output of values
 */
public interface ValueHandler {
    /**
     * Gets a value from path.
     * @param path
     * @return Value
     */
    String getValue(String path);
}
