package sybetro.online.communication.raw;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.SCPClient;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.communication.ssh.ssh_connection;
import sybetro.online.communication.messages.Mode;
import sybetro.online.communication.raw.exceptions.CommunicationException;
import sybetro.project.Project;
import sybetro.project.Projects;
import sybetro.settings.Settings;

/**
 * class CPU21 - class for communication with M4 controllers.
 * 
 */
public class CPU21 {

   private String ipAddress;
   private String usernameSSH;
   private String passwordSSH;
   private String usernameHTTP;
   private String passwordHTTP;
   private int port = 502; // Modbus
	private Socket socket;
	private JSch jsch;
	private Session session;

	public void SetJSch(JSch param)
	{
		this.jsch = param;
	}

	public JSch GetJSch() { return this.jsch; }

	public void SetSession(Session param)
	{
		this.session = param;
	}

	public Session GetSession() { return this.session; }

	public String GetUsernameHTTP()
	{
		return this.usernameHTTP;
	}

	public void SetUsernameHTTP(String param)
	{
		this.usernameHTTP = param;
	}

	public String GetPasswordHTTP()
	{
		return this.passwordHTTP;
	}

	public void SetPasswordHTTP(String param)
	{
		this.passwordHTTP = param;
	}

	public int GetPort() {return this.port; }

	public void SetPort(int param)
	{
		this.port = param;
	}

	public String GetIPAddress() { return this.ipAddress; }
	public void SetIPAddress(String ipAdd) { this.ipAddress = ipAdd; }

	public String GetUserName() {
       return this.usernameSSH;
   }
   public void SetUserName(String username) {  this.usernameSSH = username; }

   public void SetPassword(String password) {  this.passwordSSH = password; }

   public String GetPassword() {
       return this.passwordSSH;
   }

   /**
     * Default constructor. Sets empty address and credentials and the default port.
     */
    public CPU21() {
          this.ipAddress = "";
          this.usernameSSH = "";
          this.passwordSSH = "";
          this.usernameHTTP = "";
	  	  this.passwordHTTP = "";
		  this.port = 502;
    }

	public CPU21(String ipAddress, int port) {
		this.ipAddress = ipAddress;
		this.port = port;
    }

	public CPU21(String ipAddress, int port, String username, String password, String usernameHTTP, String passwordHTTP) {
		  this.ipAddress = ipAddress;
		  this.port = port;
          this.usernameSSH = username;
          this.passwordSSH = password;
          this.usernameHTTP = usernameHTTP;
	  	  this.passwordHTTP = passwordHTTP;

		  try
		  {
			  jsch = new JSch();
			  session = jsch.getSession(this.usernameSSH, ipAddress, 22);
				session.setConfig("StrictHostKeyChecking", "no");
				session.setPassword(this.passwordSSH);
				session.connect();
		  }catch(JSchException exc)
		  {
			  Actions.showErrorDialog(exc.toString());
		  }
    }

	public CPU21(String ipAddress, int port, String usernameHTTP, String passwordHTTP) {
		this.ipAddress = ipAddress;
		this.port = port;
        this.usernameHTTP = usernameHTTP;
	  	this.passwordHTTP = passwordHTTP;
		this.session = ssh_connection.get_session();
    }

	/**
	 * Execute given command over SSH
	 * 
	 * @param host SSH host
	 * @param username SSH username
	 * @param password SSH password
	 * @param command command for execution
	 * @return given command output
	 */
	public String SSHCommand(final String host, final String username, final String password, final String command) {
		 
		String receivedMessage = "";
		
		try {
			session = ssh_connection.get_session();
          	Channel channel = ssh_connection.get_channel();
		
			((ChannelExec) channel).setCommand(command);
			channel.setInputStream(null);
			((ChannelExec) channel).setErrStream(System.err);

			InputStream in = channel.getInputStream();

			channel.connect();

			byte[] tmp = new byte[1024];
			while (true)
			{
				while (in.available() > 0)
				{
					int i = in.read(tmp, 0, 1024);
					if (i < 0)
					{
						break;
					}

					receivedMessage += new String(tmp, 0, i);
					System.out.print(new String(tmp, 0, i));
				}

				if (channel.isClosed())
				{
					System.out.println("exit-status: " + channel.getExitStatus());
					break;
				}
			}
		} catch (Exception e)
		{
			System.out.println(e.toString());
		}
		return receivedMessage;
		
	}

	/**
	 * Execute command over SSH (for CPU21)
	 * 
	 * @param command command to execute
	 * @return command output
	 */
	public String SSHCommand(final String command) {
		return SSHCommand(this.ipAddress,this.usernameSSH,this.passwordSSH,command);
	}

	/**
	 * Restart PLC over SSH
	 * 
	 * @return true if operation succeeded, otherwise false
	 * @throws CommunicationException if communication fails
	 */
	public boolean RestartSSH() throws CommunicationException
	{
		return StopStartSSH("restart");
	}

	/**
	 * Stop or start PLC over SSH
	 * 
	 * @param command start/stop command
	 * @return true if operation succeeded, otherwise false
	 * @throws CommunicationException if communication fails
	 */
	public boolean StopStartSSH(String command) throws CommunicationException
	{
		 try {
			String CygwinBinPath = RootData.CYGWIN_BIN_PATH;
			String sshCommand = "cd " + PathWindowsToUnix() + " && chmod 0600 id_rsa && ssh-keygen -R "+GetIPAddress()+" && ssh -i id_rsa -o 'StrictHostKeyChecking no' root@"+GetIPAddress()+" './eplc.sh "+command+"'";
			if (!RootData.WINDOWS) {
				// the system's bash and ssh, in the project's build folder; no known host to forget is no error
				String buildDir = new File(RootData.getRootData().getProjects().getActiveProject().getDirectoryPath(), "build").getPath();
				sshCommand = "cd '" + buildDir + "' && chmod 0600 id_rsa && { ssh-keygen -R " + GetIPAddress() + " >/dev/null 2>&1; ssh -i id_rsa -o 'StrictHostKeyChecking no' -o BatchMode=yes -o ConnectTimeout=5 root@" + GetIPAddress() + " './eplc.sh " + command + "'; }";
			}
			String[] commands = new String[] {RootData.WINDOWS ? CygwinBinPath+File.separator+"bash" : "bash", "-c", sshCommand };
			List<String> listWindows = Arrays.asList(commands);
			ProcessBuilder pb = new ProcessBuilder(listWindows);
			if (RootData.WINDOWS)
			pb.directory(new File(CygwinBinPath)); //this is where I set Windows work dir!
			pb.redirectErrorStream(true);
			Map<String, String> env = pb.environment();
			if (RootData.WINDOWS)
			env.put("Path", CygwinBinPath);
			else
			env.put("HOME", System.getProperty("user.home")); // ssh's known hosts: the IDE user's
			Process processWindows = pb.start();
			StringBuilder windowsVerboseCmdOut_std = new StringBuilder();
			BufferedReader brCleanUp_std =
				   new BufferedReader(new InputStreamReader(processWindows.getInputStream()));
			String readClean_stdLine;
			String previous = null;
			try {
			while ((readClean_stdLine = brCleanUp_std.readLine()) != null) {
				if (!readClean_stdLine.equals(previous)) {
						   previous = readClean_stdLine;
						   windowsVerboseCmdOut_std.append(readClean_stdLine).append('\n');
					}
			}
			} finally {
				brCleanUp_std.close();
			}
			try {
				processWindows.waitFor();
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
			String receivedMessage = windowsVerboseCmdOut_std.toString();

			if (!receivedMessage.contains("<") || !receivedMessage.contains(">")) 
			{
				throw new CommunicationException(receivedMessage);
			}

			int start = receivedMessage.indexOf('<');
			int end = receivedMessage.indexOf('>');

			String message = receivedMessage.substring(start+1,end).toLowerCase();
			if (!message.equals("ok"))
			{
				return false;
			}
			else
			{
				return true;
			}
                    
        } catch (IOException ex) {
            Logger.getLogger(CPU21.class.getName()).log(Level.SEVERE, null, ex);
        }
                        
        return false;     
	}

	// converts windows format of directory to unix format
    private String PathWindowsToUnix()
    {
        String path = new File(".").getAbsolutePath();
        Project activeProject = RootData.getRootData().getProjects().getActiveProject();

        String projectDir = activeProject.getDirectoryPath();

        path = projectDir + File.separator + "build";
        String[] temp = path.split("\\\\");
        
        String returnPath = "/cygdrive/"+temp[0].toLowerCase().charAt(0)+"/";

        for (int i = 1; i < temp.length; i++) {
            if (!temp[i].equals(".")) {
                returnPath += temp[i] + "/";
            }
        }
        returnPath = returnPath.replaceAll(" ", "\\\\ ");
        
        return returnPath;
    }

	/**
	 * Return controller mode over HTTP
	 * 
	 * @param host HTTP host
	 * @param username HTTP username
	 * @param password HTTP password
	 * @return controller mode (see {@link Mode}) or NO_RESPONSE
	 */
	public static int GetMode(String host, String username, String password)
	{
		String status = "";
		try
		{
			Authenticator.setDefault(new HTTPAuthenticator(username, password));
			 String urlLink = "http://"+host+"/data/status.txt";
 

		 // first try to ping the IP
		 if (!Ping(host))
		 {
			 return Mode.NO_RESPONSE;
		 }
		     URL url = new URL(urlLink);
 
			    InputStream ins = url.openConnection().getInputStream();
			    BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
			    try {
 
			    String str = reader.readLine(); // only 1 line is expected
            
				if(str == null)
				{
					return Mode.ERROR;
				}
			
			 status += str;
			 while((str = reader.readLine())!= null){
			 status += str;
			 }
			    } finally {
			    	reader.close();
			    }
		}catch(Exception exc)
		{
			// status.txt could not be read, as when it is empty
			System.out.println(exc.toString());
			return Mode.ERROR;
		}
 
		status = status.toLowerCase();

		if (status.equals("idle"))// Controller is in STOP state
		{
			return Mode.IDLE;
		}
		if (status.equals("run")) //	Controller is in RUN state
		{
			return Mode.RUN;
		}

		return Mode.ERROR;
	}

	/**
	 * Get current PLC mode over HTTP
	 * 
	 * @return  controller mode (see {@link Mode}) or NO_RESPONSE
	 */
	public int GetMode()
	{
		return GetMode(this.ipAddress,this.usernameHTTP,this.passwordHTTP);
	}

	/**
	 * Set controller mode over SSH
	 * 
	 * @param command controller mode (see {@link Mode})
	 * @return true if operation succeeded, otherwise false
	 * @throws CommunicationException if communication fails
	 */
	public boolean SetMode(int command) throws CommunicationException
	{
        if(command == Mode.IDLE)
        {
			return StopStartSSH("stop");
        }else
        {
			return StopStartSSH("start");
        }
	}

	/**
	 * Disconnect current SSH connection
	 */
	public void DisconnectSHH()
	{
		if(this.session.isConnected())
		{
			this.session.disconnect();
		}
	  
	}

	/**
	 * Send file to controller over SCP
	 * 
	 * @param file file for putting on controller
	 * @param remoteDestFolder remote path of destination
	 * @param remoteFileName remote name of file
	 * @return true if file was successfully sent to controller, otherwise false
	 */
	public boolean PutFile(File file, String remoteDestFolder, String remoteFileName)
	{
		Connection conn = null;
		try {
			// Read as bytes: the program archive is binary.
			byte[] dataForSending = java.nio.file.Files.readAllBytes(file.toPath());
			conn = new Connection(ipAddress);
			conn.connect();
			
			boolean isAuthenticated = conn.authenticateWithPassword(usernameHTTP, passwordHTTP);
			if (isAuthenticated == false)
			throw new IOException("Authentication failed.");
			
            SCPClient upload = new SCPClient(conn);
            upload.put(dataForSending, remoteFileName , remoteDestFolder);
			conn.close();
			return true;
		} catch (IOException e) {
			if(conn != null)
			{
				conn.close();
			}
			return false;
		}
	}

	/**
	 * Class for HTTP authentication to server by given username and password
	 */
	static class HTTPAuthenticator extends Authenticator {

		private String username;
		private String password;

		public HTTPAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(username, password.toCharArray());
		}
	}

	/**
	 * Check connection to controller
	 * 
	 * @return true if connection is reachable, otherwise false
	 */
	public boolean IsReachable()
	{
		boolean reachable = false;

		try 
		{
	            InetAddress address = InetAddress.getByName(this.ipAddress);
	            reachable = address.isReachable(2000);

         } catch (Exception e) {
            e.printStackTrace();
         }
		
		return reachable;
	}

	/**
	 * Check connection to controller
	 * 
	 * @param host IP address of controller to ping
	 * @return true if connection is reachable, otherwise false
	 */
	private static boolean Ping(String host)
	{
	  try
	  {
            InetAddress address = InetAddress.getByName(host);
            return address.isReachable(2000);

         } catch (Exception e) {
            e.printStackTrace();
			return false;
         }
	}

	/**
	 * Send message to controller over socket
	 * 
	 * @param data socket data to send
	 * @return true if sending succeeded, otherwise false
	 */
	public boolean SendMessage(byte[] data)
	{
		 try {
			socket = new Socket(this.ipAddress,this.port);

            OutputStream socketOutputStream = socket.getOutputStream();
            socketOutputStream.write(data);           
			socket.close();
			return true;
           
		} catch (Exception exc) {
			 exc.printStackTrace();
			 if (socket != null) {
				 try { socket.close(); } catch (IOException closeExc) { }
			 }
			 return false;
        }
	}

    /**
     * Check if active project is for M4 controller.
     * 
     * @return true if active project is for M4 controller type, otherwise false
     */
    public static boolean IsCPU21()
    {
        return Projects.getProjects().getActiveProject().getConfiguration().getPLCDevice().equals("M4 Series") || Projects.getProjects().getActiveProject().getConfiguration().getPLCDevice().equals("PLC Sim");
    }

    /**
     * Get IP address from settings
     * 
     * @return IP address from settings for M4 controllers
     */
    public static String GetIPAddressSettings()
	{
	  return Settings.getSettings().getCommunicationSettings().getIP();
	}

    /**
	 * Get device information over HTTP for controller
	 * 
	 * @return device information of controller
	 */
	public Properties getDeviceInfo()
	{
		return getDeviceInfo(this.ipAddress, this.usernameHTTP, this.passwordHTTP);
	}



	/**
	 * Get device information over HTTP for controller
	 * 
	 * @param host HTTP host
	 * @param username HTTP username
	 * @param password HTTP password
	 * @return device information or null in case of fail
	 */
	public static Properties getDeviceInfo(String host, String username, String password)
	{
		try
		{
			Authenticator.setDefault(new HTTPAuthenticator(username, password));
			 String urlLink = "http://"+host+"/data/version.conf";
 

		 // first try to ping the IP
		 if (!Ping(host))
		 {
			 Actions.showErrorDialog("Cannot ping PLC");
			 return null;
		 }
		     URL url = new URL(urlLink);	 
			    InputStream ins = url.openConnection().getInputStream();
				Properties properties = new Properties();
				try {
					properties.load(ins);
				} finally {
					ins.close();
				}
				return properties;
		}catch(Exception exc)
		{
			return null;
		}
	}

}
