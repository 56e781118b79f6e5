package app.components.editor.cfcEditor.listener;

/**
 * Told when the diagram changed (moved, renamed, edited) or a new block type was created from it.
 */
public interface ModificationListener {

    void onModification();

    void onBlockCreation();
}
