package app.moduls.iedpro.model.blockEditor;

/**
 * An object placed in a block: a block object, an input, an output, a connector, a comment or a
 * constant.
 */
public interface CommonBlockObject {

    /** 0 BlockObject, 1 In, 2 Out, 3 Connector, 4 Comment, 5 Constant. */
    int getObjectType();

    String getName();

    /** The block the object is placed in; null for a definition or an object read from a file. */
    Block getParent();

    /** Takes the object out of its parent and cuts its links. */
    void remove();
}
