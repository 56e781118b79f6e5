package app.components.editor.cfcEditor.listener;

/**
 * Told after every zoom change that took effect.
 */
public interface ZoomListener {

    void onZoom();
}
