package app.moduls.iedpro.model.blockEditor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A connection point. Pins of a block object belong to an input or output definition of its block
 * (isIsIn() for inputs); pins of canvas objects have no definition. A pin with isIsIn() takes a
 * signal, the others drive one. pinType 1 marks a negated pin. Links are kept in memory only.
 */
public class Pin {

    @XmlAttribute
    private String name;
    @XmlAttribute
    private String typeC;
    @XmlAttribute(name = "in")
    private boolean in;
    @XmlAttribute
    private int pinType;
    private CommonBlockObject owner;
    private InOut inOut;
    private final List<Link> links = new ArrayList<>();

    protected Pin() {
    }

    Pin(CommonBlockObject owner, InOut inOut, String name, String typeC, boolean in, int pinType) {
        this.owner = owner;
        this.inOut = inOut;
        this.name = name;
        this.typeC = typeC;
        this.in = in;
        this.pinType = pinType;
    }

    /** A free copy of the pin's own state (name, type, direction, negation): no owner, no links. */
    public Pin copy() {
        return new Pin(null, null, name, typeC, in, pinType);
    }

    public PinMemento getMemento() {
        return new PinMemento(name, typeC, pinType);
    }

    public CommonBlockObject getCommonBlockObject() {
        return owner;
    }

    void setOwner(CommonBlockObject owner) {
        this.owner = owner;
    }

    /** The definition of a block object's pin; null for pins of canvas objects. */
    public InOut getInOut() {
        return inOut;
    }

    void setInOut(InOut inOut) {
        this.inOut = inOut;
    }

    /** The input definition; for a pin without one, an input made from the pin's name and type. */
    public In getPinIn() {
        return inOut instanceof In ? (In) inOut : new In(name, typeC);
    }

    /** The output definition; for a pin without one, an output made from the pin's name and type. */
    public Out getPinOut() {
        return inOut instanceof Out ? (Out) inOut : new Out(name, typeC);
    }

    public String getPinName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    void setTypeC(String typeC) {
        this.typeC = typeC;
    }

    public boolean isIsIn() {
        return in;
    }

    public int getPinType() {
        return pinType;
    }

    public void setPinType(int pinType) {
        this.pinType = pinType;
    }

    /** A copy: callers remove links while they walk the list. */
    public List<Link> getLinks() {
        return new ArrayList<>(links);
    }

    public void connectingLink(Link link) {
        if (!links.contains(link)) {
            links.add(link);
        }
    }

    void disconnect(Link link) {
        links.remove(link);
    }

    void disconnectAll() {
        for (Link link : getLinks()) {
            link.remove();
        }
    }

    /**
     * The pins at the other ends of this pin's links, followed through connectors: first the pins
     * that drive a signal, then those that take one.
     */
    public List<Pin> getOtherSide() {
        List<Pin> sources = new ArrayList<>();
        List<Pin> sinks = new ArrayList<>();
        Set<Pin> seen = new HashSet<>();
        Deque<Pin> todo = new ArrayDeque<>();
        seen.add(this);
        todo.add(this);
        while (!todo.isEmpty()) {
            for (Link link : todo.poll().links) {
                for (Pin other : new Pin[] {link.getStart(), link.getEnd()}) {
                    if (other != null && seen.add(other)) {
                        if (other.owner instanceof Connector) {
                            todo.add(other);
                        } else if (other.in) {
                            sinks.add(other);
                        } else {
                            sources.add(other);
                        }
                    }
                }
            }
        }
        sources.addAll(sinks);
        return sources;
    }

    void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
        if (parent instanceof CommonBlockObject) {
            owner = (CommonBlockObject) parent;
        }
        if (parent instanceof BlockObject) {
            inOut = in ? new In(name, typeC) : new Out(name, typeC);
        }
    }
}
