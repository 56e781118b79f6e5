/*
 * Carries the object whose state changed and an optional array of extra info, as built by
 * ListenersList.fireChanged; the one-argument constructor leaves the info null.
 */
package core.notification;

public class StateEvent {
    Object source;
    Object[] eventInfo;
    
    public StateEvent(Object source){
        this(source,null);
    }
    
    public StateEvent(Object source, Object[] eventInfo){
        this.source = source;
        this.eventInfo = eventInfo;            
    }
    
    public Object getSource(){
        return source;
    }
    
    public Object[] getEventInfo(){
        return eventInfo;
    }
    
    @Override
    public String toString(){
        // Concatenating the array prints its identity form rather than its elements, and a null
        // array prints as null.
        return "[source: " + source + ", eventInfo: " + eventInfo +"]";
    }
}
