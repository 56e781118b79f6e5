/*
 * Keeps the listeners of one source object and, unless the public bulk flag is set, notifies each
 * in the order added with a new StateEvent carrying that source and the given info.
 */
package core.notification;

import java.util.ArrayList;

public class ListenersList{
    private final Object source;
    private ArrayList list = new ArrayList();
    public boolean bulk;
    
    public ListenersList(Object source){
        this.source = source;
    }
    
    public void addListener(StateListener listener){
        list.add(listener);
    }
    
    public void removeListener(StateListener listener){
        // ArrayList.remove drops only the first equal entry, so a listener added twice stays
        // registered once.
        list.remove(listener);
    }

    public void fireChanged(){
        // The cast makes the varargs parameter itself null, not a one-element array holding null.
        fireChanged((Object[]) null);
    }
    
    public void fireChanged(Object... eventInfo){
        // A listener that adds or removes listeners while being notified makes ArrayList.forEach
        // throw ConcurrentModificationException.
        if(!bulk)
            list.forEach((listener)->{((StateListener)listener).onStateChanged(new StateEvent(source,eventInfo));});
    }
}
