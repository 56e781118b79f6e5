package core.persist;

/**
 * Marks a class that Writer and Reader may store. An optional public no-argument beforeWrite()
 * method is called by Writer before the object is written.
 */
public interface Persistable {
}
