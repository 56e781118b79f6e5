/*
 * A connector is always one cell wide and high and reports viewable type 3; painting, copying and
 * model removal are left to subclasses.
 */
package app.components.editor.cfcEditor;

/**
 * A junction cell where links branch.
 */
public abstract class ViewableConnector extends ViewableElement {

    protected ViewableConnector() {
    }

    protected ViewableConnector(GridPoint gridPoint) {
        super(gridPoint);
    }

    @Override
    public int getViewableType() {
        return 3;
    }

    @Override
    public int getGridWidth() {
        return 1;
    }

    @Override
    public int getGridHeight() {
        return 1;
    }
}
