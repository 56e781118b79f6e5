/*
 * Holds a function's interface as four lists, inputs, outputs, parameters and locals, mapped to
 * XML through JAXB. Helpers build mementos and append them, check whether a name is taken and
 * remove entries by name. Getters hand out the live lists, so changes made through them change
 * this object.
 */
package sybetro.project.fb;

import app.moduls.iedpro.model.blockEditor.BlockParameterMemento;
import app.moduls.iedpro.model.blockEditor.InMemento;
import app.moduls.iedpro.model.blockEditor.LocalMemento;
import app.moduls.iedpro.model.blockEditor.OutMemento;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Access type NONE maps only the four annotated fields, written in propOrder order as elements
 * named input, output, parameter and local; getters and setters are not mapped.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlType(name = "io", propOrder = {
        "functionIns",
        "functionOuts",
        "functionParams",
        "functionLocals"
})
public class FunctionIO {
    @XmlElement(name = "input", type = InMemento.class)
    private List<InMemento> functionIns = new ArrayList<>();
    @XmlElement(name = "output", type = OutMemento.class)
    private List<OutMemento> functionOuts = new ArrayList<>();
    @XmlElement(name = "parameter", type = BlockParameterMemento.class)
    private List<BlockParameterMemento> functionParams = new ArrayList<>();
    @XmlElement(name = "local", type = LocalMemento.class)
    private List<LocalMemento> functionLocals = new ArrayList<>();

    public List<InMemento> getFunctionIns() {
        return functionIns;
    }

    public List<OutMemento> getFunctionOuts() {
        return functionOuts;
    }

    public List<BlockParameterMemento> getFunctionParams() {
        return functionParams;
    }

    public List<LocalMemento> getFunctionLocals() {
        return functionLocals;
    }

    // Setters store the given list itself; passing null makes later contains and remove calls
    // throw NullPointerException.
    public void setFunctionIns(List<InMemento> functionIns) {
        this.functionIns = functionIns;
    }

    public void setFunctionOuts(List<OutMemento> functionOuts) {
        this.functionOuts = functionOuts;
    }

    public void setFunctionParams(List<BlockParameterMemento> functionParams) {
        this.functionParams = functionParams;
    }

    public void setFunctionLocals(List<LocalMemento> functionLocals) {
        this.functionLocals = functionLocals;
    }

    // The add helpers append without any duplicate check, so adding a name twice gives two
    // entries.
    public void addFunctionIn(String name, String type) {
        functionIns.add(new InMemento(name, type));
    }

    public void addFunctionOut(String name, String type) {
        functionOuts.add(new OutMemento(name, type));
    }

    public void addFunctionParam(String name, String type, String value, String inc, String min, String max) {
        functionParams.add(new BlockParameterMemento(name, type, value, inc, min, max));
    }

    public void addFunctionLocal(String name, String type, String value) {
        functionLocals.add(new LocalMemento(name, type, value));
    }

    // Searches inputs, parameters, locals and outputs in that order and stops at the first hit. A
    // null argument matches nothing, while an entry whose own name is null throws
    // NullPointerException.
    public boolean containsName(String name) {
        if (functionIns.stream().anyMatch(in -> in.getName().equals(name)))
            return true;
        if (functionParams.stream().anyMatch(param -> param.getName().equals(name)))
            return true;
        if (functionLocals.stream().anyMatch(local -> local.getName().equals(name)))
            return true;
        if (functionOuts.stream().anyMatch(out -> out.getName().equals(name)))
            return true;
        return false;
    }

    // Same check as containsName, so a new input name clashes with an entry of any of the four
    // kinds.
    public boolean containsInputName(String name) {
        return containsName(name);
    }

    // As a result an output may share a name with an input or parameter, but not with another
    // output or a local.
    public boolean containsOutputName(String name) {
        // dont care about params and ins
        if (functionLocals.stream().anyMatch(local -> local.getName().equals(name)))
            return true;
        if (functionOuts.stream().anyMatch(out -> out.getName().equals(name)))
            return true;
        return false;
    }

    // Removes only the first input with this name and reports whether one was found; removal
    // happens after the loop ends, so the list is not changed while being iterated. The other
    // three remove methods follow the same pattern.
    public boolean removeIn(String name) {
        InMemento tmpInMemento = null;
        for(InMemento in : functionIns) {
            if (in.getName().equals(name)) {
                tmpInMemento = in;
                break;
            }
        }

        if(tmpInMemento != null) {
            functionIns.remove(tmpInMemento);
            return true;
        }
        return false;
    }

    public boolean removeOut(String name) {
        OutMemento tmpOutMemento = null;
        for(OutMemento out : functionOuts) {
            if (out.getName().equals(name)) {
                tmpOutMemento = out;
                break;
            }
        }

        if(tmpOutMemento != null) {
            functionOuts.remove(tmpOutMemento);
            return true;
        }
        return false;
    }

    public boolean removeParam(String name) {
        BlockParameterMemento tmpParamMemento = null;
        for(BlockParameterMemento param : functionParams) {
            if (param.getName().equals(name)) {
                tmpParamMemento = param;
                break;
            }
        }

        if(tmpParamMemento != null) {
            functionParams.remove(tmpParamMemento);
            return true;
        }
        return false;
    }

    public boolean removeLocal(String name) {
        LocalMemento tmpLocalMemento = null;
        for(LocalMemento local : functionLocals) {
            if (local.getName().equals(name)) {
                tmpLocalMemento = local;
                break;
            }
        }

        if(tmpLocalMemento != null) {
            functionLocals.remove(tmpLocalMemento);
            return true;
        }
        return false;
    }


    // Replaces the lists with new empty ones instead of clearing them, so lists obtained earlier
    // from the getters keep their old entries.
    public void clearAll() {
        functionIns = new ArrayList<>();
        functionOuts = new ArrayList<>();
        functionParams = new ArrayList<>();
        functionLocals = new ArrayList<>();
    }
}
