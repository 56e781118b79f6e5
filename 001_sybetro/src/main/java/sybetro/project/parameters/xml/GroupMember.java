package sybetro.project.parameters.xml;

/**
 * Interface to implement for any class that can be a member of a
 * {@link Group}.
 *
 */
public interface GroupMember {
}
