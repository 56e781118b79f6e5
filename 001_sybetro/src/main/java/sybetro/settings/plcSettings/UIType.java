package sybetro.settings.plcSettings;

import core.persist.Persistable;

/**
 * A universal-input type of the PLC catalogue: its code and the label the combos show.
 */
public class UIType implements Persistable {

    private int id;
    private String type;

    public UIType() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
