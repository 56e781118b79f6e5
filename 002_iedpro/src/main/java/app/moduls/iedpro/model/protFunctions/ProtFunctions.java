package app.moduls.iedpro.model.protFunctions;

import app.moduls.iedpro.model.blockEditor.lib.PrimitiveLib;

import com.velvefen.util.fb.core.persist.annotations.Persist;

import java.util.ArrayList;
import java.util.List;

/**
 * The protection functions of the model, built over the model's protection-function library.
 */
public class ProtFunctions {

    @SuppressWarnings("unused")
    private int ID;

    @Persist
    private PrimitiveLib protFunctionLib;
    @Persist
    private final List<ProtFunction> protFunctions = new ArrayList<>();
    private final List<ProtFunction> usedProtFunctions = new ArrayList<>();

    private ProtFunctions() {
    }

    public ProtFunctions(PrimitiveLib protFunctionLib) {
        this.protFunctionLib = protFunctionLib;
    }

    /** Called when the use of a function's block changed: collects the functions in use again. */
    public void checkProtFunction() {
        usedProtFunctions.clear();
        for (ProtFunction protFunction : protFunctions) {
            if (protFunction.isUsed()) {
                usedProtFunctions.add(protFunction);
            }
        }
    }

    void remove(ProtFunction protFunction) {
        protFunctions.remove(protFunction);
        usedProtFunctions.remove(protFunction);
    }
}
