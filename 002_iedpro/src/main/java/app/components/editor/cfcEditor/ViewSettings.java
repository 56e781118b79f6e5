/*
 * Holds an editor's default zoom level, set once in the constructor and never changed.
 */
package app.components.editor.cfcEditor;

/**
 * Fixed view settings of an editor.
 */
public class ViewSettings {

    private final double defaultZoomLevel;

    public ViewSettings(double defaultZoomLevel) {
        this.defaultZoomLevel = defaultZoomLevel;
    }

    public double getDefaultZoomLevel() {
        return defaultZoomLevel;
    }
}
