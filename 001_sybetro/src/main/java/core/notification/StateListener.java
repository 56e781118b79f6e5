/*
 * Defines the callback that receives each StateEvent.
 */
package core.notification;

public interface StateListener {

    void onStateChanged(StateEvent e);
}
