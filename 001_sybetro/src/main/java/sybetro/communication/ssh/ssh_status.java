/*
 * Observable status holder, reached through a lazily created singleton, that keeps an
 * SSH-connected flag and a cpu21 flag, the latter starting as true. Each setter stores its value
 * and fires a named change event, "connected" or "cpu21", to the registered listeners, while
 * refreshStatus fires a general change.
 */
package sybetro.communication.ssh;

import core.notification.ListenersList;

public class ssh_status {
    private ListenersList listeners;
    private boolean ssh_connected;
    private static ssh_status instance;
    public boolean is_cpu_21() {
        return cpu21;
    }
    public void set_cpu_21(boolean b) {
        cpu21=b;
        listeners.fireChanged( "cpu21" );
    }
    public boolean cpu21;
    public static ssh_status get_ssh_status_instance(){
        if(instance==null)
            instance=new ssh_status();
        return instance;
    }
    public ssh_status(){
        listeners = new ListenersList( this );
        ssh_connected=false;
        cpu21=true;
    }
    public boolean is_ssh_connected() {
        return ssh_connected;
    }
    public void set_ssh_connected(boolean ssh_connected) {
        this.ssh_connected = ssh_connected;
        listeners.fireChanged( "connected" );
    }
    public void stop_monitor(){
        // Fires only when the flag was set, so listeners get no event if the status is already
        // disconnected.
        if(is_ssh_connected()){
            set_ssh_connected(false);
        }       
    }
    public final void refreshStatus(){
        listeners.fireChanged();
    }
}
