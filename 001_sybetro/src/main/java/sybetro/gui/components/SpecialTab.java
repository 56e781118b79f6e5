package sybetro.gui.components;

/**
 * Something that can get initilized, saved and check if it was changed.
 */
public interface SpecialTab {

    public void reInit();

    public boolean save(boolean questions);

    public boolean isChanged(boolean questions);

    public void updateTabName();
}
