package app.moduls.iedpro.model.protFunctions;

import app.moduls.iedpro.model.blockEditor.lib.LibBlockMemento;
import app.moduls.iedpro.model.params.Params;

/**
 * Definition of a protection function: its library block and its settings.
 */
public class ProtFunctionMemento {

    LibBlockMemento libBlock;
    Params params;
}
