/*
 * Wraps one protection function: a LibBlock built from a memento's block part, together with the
 * memento's params, owned by a ProtFunctions parent. Construction builds the block and then calls
 * afterRead, which subscribes this object to the block's events. Events of type 5 make the parent
 * re-run checkProtFunction. Only parent and libBlock carry @Persist; params does not.
 */
package app.moduls.iedpro.model.protFunctions;

import app.moduls.iedpro.model.blockEditor.event.BlockEvent;
import app.moduls.iedpro.model.blockEditor.lib.LibBlock;
import app.moduls.iedpro.model.blockEditor.lib.PrimitiveLib;
import app.moduls.iedpro.model.params.Params;

import com.velvefen.util.fb.core.notification.ListenerListException;
import com.velvefen.util.fb.core.notification.ListenerUtils;
import com.velvefen.util.fb.core.persist.annotations.Persist;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtFunction {

    @SuppressWarnings("unused")
    private int ID;

    private final static Logger LOGGER = LoggerFactory.getLogger(ProtFunction.class);

    @Persist
    private ProtFunctions parent;

    @Persist
    private LibBlock libBlock;

    private Params params;

    private ProtFunction() {
    }

    public ProtFunction(ProtFunctions parent, PrimitiveLib primitiveLib, ProtFunctionMemento protFunctionMemento) {
        this.parent = parent;
        this.params = protFunctionMemento.params;
        // The LibBlock is created fresh from the memento's block part, so afterRead must follow to
        // subscribe this object to that new block.
        this.libBlock = new LibBlock(primitiveLib, protFunctionMemento.libBlock);
        afterRead();
    }

    public boolean isAppropriate(ProtFunctionMemento protFunctionMemento) {
        return libBlock.isAppropriate(protFunctionMemento.libBlock);
    }

    /**
     * Unlike the constructor, this updates the existing libBlock in place, so the listener
     * registered by afterRead stays attached.
     */
    public void setMemento(ProtFunctionMemento protFunctionMemento) {
        this.params = protFunctionMemento.params;
        this.libBlock.setLibBlockMemento(protFunctionMemento.libBlock);
    }

    // Registers this object as a listener for block change events of the lib block
    public void afterRead() {
        try {
            ListenerUtils.addListener(libBlock, this, "blockChange");
        } catch (ListenerListException e) {
            LOGGER.error("greska programera prijava na listener koji ne postoji", e);
        }
    }

    // Getters and setters

    public ProtFunctions getParent() {
        return parent;
    }

    public void setParent(ProtFunctions parent) {
        this.parent = parent;
    }

    public LibBlock getLibBlock() {
        return libBlock;
    }

    public Params getParams() {
        return params;
    }

    /**
     * True only for a child count of exactly 1; counts of 0 or 2 both give false.
     */
    public boolean isUsed() {
        return libBlock.getChileCount() == 1;
    }

    // Change event handlers

    public void onBlockChange(BlockEvent e) {
        // Every other event type is ignored; there is no default branch.
        switch (e.getType()) {
            case 5:
                LOGGER.debug("promena prot function");
                parent.checkProtFunction();
        }
    }

    // Delete Self and LibBlock
    void remove() {
        // The block is removed before the parent drops this function, so the parent no longer
        // holds it once the block is gone.
        libBlock.remove();
        parent.remove(this);
    }

}
