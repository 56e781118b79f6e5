/*
 * Shows a small dialog, owned by the main window, that reports the progress of an SSH connection
 * attempt. It opens in the connecting state. The caller then switches it with SetIconSuccess or
 * SetIconFailure, which also reveal the OK button. Show and Hide control its visibility, and Hide
 * also disposes it.
 */
package sybetro.communication.ssh;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sybetro.RootData;
import sybetro.window.dialogs.AboutBox;
import sybetro.window.view.mainWindow.MainWindow;

public class SSHConnectDialog extends JDialog {
    
    private JLabel info;
    private JLabel connecting;
    private JPanel panel;
    private JButton button;
    
    public SSHConnectDialog(){
        super( MainWindow.getMainWindow() );
        setTitle( RootData.language.getString( "ssh.title" ) );
        setSize( 280 , 150 );
        setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        panel = new JPanel();
        panel.setSize( 310 , 200 );
        // With no layout manager, each child is placed only by the setBounds calls below.
        panel.setLayout( null );
        info = new JLabel();
        info.setBounds( 20 , 20 , 90 , 20 );
        button = new JButton( RootData.language.getString( "button.text.ok" ) );
        button.setBounds( 160 , 80 , 80 , 23 );
        // The OK button hides and disposes the dialog; it stays invisible until a result state is
        // set.
        button.addActionListener( (ActionEvent e) -> {
            Hide();
        } );
        connecting = new JLabel();
        connecting.setBounds( 160 , 10 , 40 , 40 );
        // Sets the initial label text and animated icon, so a new dialog opens in the connecting
        // state.
        SetIconConnecting();
        panel.add( info );
        panel.add( connecting );
        panel.add( button );
        this.setContentPane( panel );
        this.setLocationRelativeTo( MainWindow.getMainWindow() );
    }
    
    public void SetIconConnecting(){
        try {
            // The text is set before the icon is loaded. If loading throws, for example on a
            // missing resource, the text still changes while the icon and button stay as they
            // were.
            info.setText( RootData.language.getString( "ssh.info.connecting" ) );
            ImageIcon connectingImage = new ImageIcon( AboutBox.class.getResource( "/icons/connecting_1.gif" ) );
            connecting.setIcon( connectingImage );
            button.setVisible( false );
        } catch( Exception e ) {            
        }
    }

    public void SetIconSuccess(){
        try {
            info.setText( RootData.language.getString( "ssh.info.successful" ) );
            ImageIcon connectingImage = new ImageIcon( AboutBox.class.getResource( "/icons/success.gif" ) );
            connecting.setIcon( connectingImage );
            // Showing the button lets the user dismiss the dialog once a result is known.
            button.setVisible( true );
        } catch( Exception e ) {            
        }
    }

    public void SetIconFailure(){
        try {
            info.setText( RootData.language.getString( "ssh.info.unsuccessful" ) );
            ImageIcon connectingImage = new ImageIcon( AboutBox.class.getResource( "/icons/failed.gif" ) );
            connecting.setIcon( connectingImage );
            button.setVisible( true );
        } catch( Exception e ) {            
        }
    }
   
    public void Show(){
        setVisible( true );
    }
    
    public void Hide(){
        setVisible( false );
        // Hide both hides and disposes, so a finished dialog does not keep its window resources.
        dispose();
    }
}
