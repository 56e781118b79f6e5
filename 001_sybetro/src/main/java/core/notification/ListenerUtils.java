/*
 * Static helpers that take an arbitrary object, use reflection to fetch the ListenersList value it
 * holds, and act on that list. They add or remove a listener, or set the list's bulk flag so that
 * changes made in between produce no events. Clearing the flag then fires one change event.
 */
package core.notification;

import java.lang.reflect.Modifier;

import sybetro.utils.Reflection;

public class ListenerUtils {
    
    public static void addListener(Object obj, StateListener listener){
        // The lookup asks for a value of type ListenersList with no field name; when it yields
        // null the listener is not registered.
        ListenersList listenersList = (ListenersList)Reflection.getFieldValue(obj,(String)null,ListenersList.class,Modifier.STATIC);
        if(listenersList!=null){
            listenersList.addListener(listener);
        }
        // The new listener is called once straight away with an event that has no info, even when
        // no list was found, so it can read the current state.
        listener.onStateChanged(new StateEvent(obj));
        
    }
    
    public static void removeListener(Object obj, StateListener listener){
        ListenersList listenersList = (ListenersList)Reflection.getFieldValue(obj,(String)null,ListenersList.class,Modifier.STATIC);
        if(listenersList!=null){
            listenersList.removeListener(listener);
        }        
    }
  
    /**
     * Must be paired with endBurstChange. While bulk is true, fireChanged sends nothing, and the
     * changes it skips are not queued for later.
     */
    public static void beginBurstChange(Object obj){
        ListenersList listeners = (ListenersList)Reflection.getFieldValue(obj,(String)null,ListenersList.class,Modifier.STATIC);
        if(listeners!=null){
            listeners.bulk = true;
        }        
    }
    
    public static void endBurstChange(Object obj){
        ListenersList listeners = (ListenersList)Reflection.getFieldValue(obj,(String)null,ListenersList.class,Modifier.STATIC);
        if(listeners!=null){
            listeners.bulk = false;
            // A single event with null info is fired after the flag is cleared, standing for all
            // changes made during the burst.
            listeners.fireChanged();
        }        
    }
    
}
