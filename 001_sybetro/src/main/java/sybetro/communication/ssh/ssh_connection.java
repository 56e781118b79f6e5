/*
 * Holds one process-wide SSH session and exec channel in static fields, opened by connect and
 * closed by disconnect. connect reads the target address from the settings, logs in on port 22,
 * and mirrors success into the ssh_status singleton, whose listeners are told of the change;
 * disconnect reverses both. Callers reach the session and channel through the getters, which
 * return null before the first connect.
 */
package sybetro.communication.ssh;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import sybetro.settings.Settings;

public class ssh_connection {
    
    private static boolean connected = false;
    private static JSch jsch;
    private static Session session;
    private static Channel channel;
    
    public static Session get_session() {
        return session;
    }
    
    public static Channel get_channel() {
        return channel;
    }
    
    public static boolean is_connected() {
        return connected;
    }
    
    public static boolean is_not_connected() {
        return !connected;
    }
    
    public static void set_connected( boolean isConnected ) {
        connected = isConnected;
    }
    
    public static void set_channel( Channel ch ) {
        channel = ch;
    }
    
    /**
     * On any exception the flag is reset to false and the same exception is rethrown, so the
     * caller sees the original cause.
     */
    public static void connect() throws Exception {
        try {
            jsch = new JSch();
            String ipAddress = Settings.getSettings().getCommunicationSettings().getIP();
            session = jsch.getSession( "root" , ipAddress , 22 );
            session.setConfig( "StrictHostKeyChecking" , "no" );

            session.setPassword( "root" );
            session.connect();
            
            // The channel is opened here but not connected.
            channel = session.openChannel( "exec" );
            set_connected( true );
            ssh_status.get_ssh_status_instance().set_ssh_connected(true);
        } catch( JSchException exc ) {
            connected = false;
            throw exc;
        } catch( Exception e ) {
            connected = false;
            throw e;
        } 
    }
    
    public static void disconnect() throws SSHConnectionException {
        // The guard keeps a second call, or one made before any connect, away from the channel and
        // session.
        if( connected ) {
            channel.disconnect();
            session.disconnect();
            connected = false;
            ssh_status.get_ssh_status_instance().set_ssh_connected( false );
        }
    }
}
