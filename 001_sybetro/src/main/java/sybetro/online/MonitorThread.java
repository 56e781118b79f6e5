package sybetro.online;

import com.velvefen.modbus.ModbusCommunicator;
import com.velvefen.modbus.enums.ModbusObjectRegisterType;

import core.notification.ListenerUtils;
import core.notification.StateEvent;
import core.notification.StateListener;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sybetro.RootData;
import sybetro.actions.Actions;
import sybetro.online.communication.messages.Force;
import sybetro.project.Project;
import sybetro.project.syntax.Expressions;
import sybetro.project.syntax.Syntax;
import sybetro.settings.Settings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread responsible for sending data to PLC
 */
public class MonitorThread implements StateListener, Runnable {

  /**
   * The log.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(MonitorThread.class);

  /**
   * Created, and its thread started, on the first getMonitorThread call.
   */
  private static MonitorThread instance;
  private boolean toSleep = false;
  /**
   * Gates the run loop: while false, the loop blocks in wait.
   */
  private boolean active;

  private final MonitorManager monitorManager = MonitorManager.getMonitorManager();
  private final WatchWindowMonitor watchWindowMonitor = WatchWindowMonitor.getWatchWindowMonitor();

  private ModbusCommunicator communicator;

  /**
   * Creates instance of Monitor thread class.
   */
  private MonitorThread() {
    // Status flag events and project events both arrive in onStateChanged.
    ListenerUtils.addListener(OnlineStatus.getOnlineStatus(), this);
    ListenerUtils.addListener(RootData.getRootData().getProjects(), this);
  }

  /**
   * @return instance of MonitorThread, started on first call.
   */
  public static MonitorThread getMonitorThread() {
    if (instance == null) {
      instance = new MonitorThread();
      // The thread starts once, here, and blocks in run until active becomes true.
      Thread t = new Thread(instance);
      t.start();
    }

    return instance;
  }

  // events from the listened objects:
  // * OnlineStatus - monitor active and watch monitor active
  // * Projects - active FB changes

  @Override
  public void onStateChanged(StateEvent e) {
    // The first element of the event info names the changed flag. OnlineStatus sends
    // "monitorActive" or "watchMonitorActive". refreshStatus sends no info, so null is checked
    // first.
    if (e.getEventInfo() != null && e.getEventInfo()[0].equals("monitorActive")) {
      LOGGER.debug("Received monitorActive event");
      try {

        // The event name is passed on as source, so the stop branch knows whether to call
        // doneMonitor.
        onMonitorActiveChanged((String) e.getEventInfo()[0]);
      } catch (SocketTimeoutException exc) {
        Actions.showErrorDialog(RootData.language.getString("msg.err29"));
        OnlineStatus.getOnlineStatus().stopMonitor();
      }
    } else if (e.getEventInfo() != null && e.getEventInfo()[0].equals("watchMonitorActive")) {
      LOGGER.debug("Received watchMonitorActive event");
      try {
        onMonitorActiveChanged((String) e.getEventInfo()[0]);
      } catch (SocketTimeoutException exc) {
        Actions.showErrorDialog(RootData.language.getString("msg.err30"));
        OnlineStatus.getOnlineStatus().stopMonitor();
      }
    }
    // activeFB events are ignored unless the monitor is running. active is cleared while the
    // monitors are rebuilt, then set again and the loop is woken.
    if (OnlineStatus.getOnlineStatus().isMonitorActive() && e.getEventInfo() != null
        && e.getEventInfo()[0].equals("activeFB")) {

      active = false;
      // reinitialize monitors for the newly active FB
      monitorManager.initMonitor();
      active = true;
      synchronized (this) {
        notifyAll();
      }
    }
  }

  /**
   * Called to start or stop monitor
   * 
   * @throws SocketTimeoutException
   */
  private void onMonitorActiveChanged(String source) throws SocketTimeoutException {
    LOGGER.debug("Received monitor active changed");
    // get communication port for monitor from settings
    String port = Settings.getSettings().getCommunicationSettings().getComPort();

    // Both events land here, and the branch is picked from OnlineStatus, not from the event. When
    // both flags are set, the monitor branch wins.
    if (OnlineStatus.getOnlineStatus().isMonitorActive()) {
      // monitorActive: from false to true - enable monitor
      LOGGER.info("Starting monitor...");
      try {
        // open communicator and start monitoring
        if (communicator != null) {
          closeCommunicator();
        }
        if (Settings.getSettings().getCommunicationSettings().getProtocol().equals("IP")) {
          String ip = Settings.getSettings().getCommunicationSettings().getIP();
          communicator = ModbusCommunicator.createModbusIPCommunicator(ip);
        } else if (Settings.getSettings().getCommunicationSettings().getProtocol().equals("COM")) {
          communicator = ModbusCommunicator.createModbusRTUCommunicator(port);
        }
        communicator.open();
        // Monitors are initialized after the connection opens and before the loop is woken.
        monitorManager.initMonitor();

        // active is set under the lock so the loop, waiting on this object, sees it when notified.
        synchronized (this) {
          active = true;
          // wake up the monitor loop
          notifyAll();
        }
      } catch (Exception ex) {
        // Clearing the flag fires another monitorActive event. That event comes back here and, if
        // the watch monitor is also off, runs the stop branch.
        Actions.showErrorDialog(ex.getMessage());
        // when error - set monitor active to false
        OnlineStatus.getOnlineStatus().setMonitorActive(false);
      }
    } else if (OnlineStatus.getOnlineStatus().isWatchMonitorActive()) {
      try {
        // The monitor was switched off while the watch monitor stays on.
        if (source.equals("monitorActive")) {
          monitorManager.doneMonitor();
        }
        if (communicator != null) {
          closeCommunicator();
        }
        // watchMonitorActive: from false to true
        if (Settings.getSettings().getCommunicationSettings().getProtocol().equals("IP")) {
          String ip = Settings.getSettings().getCommunicationSettings().getIP();
          communicator = ModbusCommunicator.createModbusIPCommunicator(ip);
        } else if (Settings.getSettings().getCommunicationSettings().getProtocol().equals("COM")) {
          communicator = ModbusCommunicator.createModbusRTUCommunicator(port);
        }
        communicator.open();

        synchronized (this) {
          active = true;
          // wake up the monitor loop
          notifyAll();
        }
      } catch (Exception ex) {
        OnlineStatus.getOnlineStatus().setWatchMonitorActive(false);
        Actions.showErrorDialog(ex.getMessage());
      }
    } else {
      // both monitorActive and watchMonitorActive are false: stop monitor
      try {
        // stops monitoring and deactivate all monitors
        active = false;
        LOGGER.info("Stopping monitor...");

        if (communicator != null) {
          closeCommunicator();
          // null marks the connection as closed. The next start creates a new communicator.
          communicator = null;
        }
        // doneMonitor runs only when the monitor, not the watch monitor, was switched off.
        if (source.equals("monitorActive")) {
          monitorManager.doneMonitor();
        }
      } catch (Exception ex) {
        Actions.showErrorDialog(ex.getMessage());
      }
    }

  }

  /**
   * Pauses the loop, waits for a running monitor request and closes the connection.
   */
  private void closeCommunicator() throws Exception {
    active = false;
    // wait for the running monitor request before closing the connection
    waitForMonitorRequest("Monitor thread interrupted");
    communicator.close();
  }

  /**
   * Waits for a running Monitor.monitor call for at most 101 sleeps of 15 ms, about 1.5 s, then
   * returns anyway. An interrupt is logged with the caller's message and ends the wait.
   */
  private static void waitForMonitorRequest(String interruptedMessage) {
    int m = 0;
    while (Monitor.inProgress) {
      try {
        Thread.sleep(15);
      } catch (InterruptedException ex) {
        LOGGER.error(interruptedMessage, ex);
        break;
      }
      m++;
      if (m > 100)
        break;
    }
  }

  /**
   * This function is main loop for monitor thread. While active, it calls doMonitor
   * method.
   */
  private boolean run = true;

  @Override
  public void run() {
    while (run) {
      try {
        synchronized (this) {

          // The while rechecks active after each wakeup. wait releases the lock so the event
          // handlers can set active.
          while (!active && run) {
            // waits until notified that monitoring is active
            wait();
          }
        }

        // if force is in progress, wait
        while (Force.inProgress) {
          // Polled every 10 ms so no monitor request is sent while a force is running.
          Thread.sleep(10);
        }

        // if monitor is active, get changes and send them to PLC
        if (OnlineStatus.getOnlineStatus().isMonitorActive()) {

          monitorManager.doMonitor(communicator);
          // The reinit check follows only the monitorManager cycle, never the watch window cycle.
          checkCommunicatorReinit();
        } else if (OnlineStatus.getOnlineStatus().isWatchMonitorActive())
          watchWindowMonitor.doMonitor(communicator);

        // waits time specified in settings between two consecutive monitor cycles
        int waitTime = Settings.getSettings().getCommunicationSettings().getSendTime();
        // sendTime counts 50 ms steps minus one. For example, 1 gives no pause and 4 gives 150 ms.
        // Values below 1 are treated as 1.
        if (waitTime < 1)
          waitTime = 1;
        Thread.sleep((waitTime - 1) * 50);
      } catch (InterruptedException e) {
        // An interrupt is logged and the loop goes on. Only run = false ends it.
        LOGGER.error("Error invoking monitor", e);
      } catch (RuntimeException e) {
        LOGGER.error("Error invoking monitor", e);
        // a cycle that keeps failing is retried after a pause, not in a busy loop
        try {
          Thread.sleep(50);
        } catch (InterruptedException ie) {
          LOGGER.error("Error invoking monitor", ie);
        }
      }
    }
  }

  /**
   * Check if communicator needs reinitialization and perform it if necessary
   */
  private void checkCommunicatorReinit() {
    if (monitorManager.shouldReinitializeCommunicator()) {
      LOGGER.debug("Reinitializing communicator");

      String port = Settings.getSettings().getCommunicationSettings().getComPort();

      try {
        if (communicator != null) {
          communicator.close();

        }

        // The same transport as at the start: TCP at the IP or RTU on the COM port.
        if (Settings.getSettings().getCommunicationSettings().getProtocol().equals("IP")) {
          communicator = ModbusCommunicator.createModbusIPCommunicator(Settings.getSettings().getCommunicationSettings().getIP());
        } else {
          communicator = ModbusCommunicator.createModbusRTUCommunicator(port);
        }
        communicator.open();
        // The next monitor call then sends a full request instead of a repeat.
        Monitor.reset();
      } catch (Exception ex) {
        LOGGER.error("Failed to reinitialize communicator", ex);
      }
    }
  }

  /**
   * force/deforce section
   */

  public void forceVariable(String variable, int value) throws Exception {
    // Does nothing unless a monitor or the watch monitor is active. Only then is communicator
    // opened.
    if (OnlineStatus.getOnlineStatus().isMonitorActive()
        || OnlineStatus.getOnlineStatus().isWatchMonitorActive()) {

      Project project = RootData.getRootData().getProjects().getActiveProject();

      // Symbols and constants are replaced by addresses. The register type and numeric address are
      // then parsed from the result.
      String strInp = Expressions.replaceToAddresses(variable, project.getUserSymbolsTable(),
          project.getUserConstants(), null);

      ModbusObjectRegisterType r =
          ModbusObjectRegisterType.getRegisterByString(Syntax.extractType(strInp));

      // get address from string
      int address = getVariableAddress(strInp);

      // Same bounded wait as on stop: at most about 1.5 s, then the force is sent anyway.
      waitForMonitorRequest("Failed to force variable");

      // force variable
      Force.force(communicator, r, address, value);
    }
  }

  /**
   * Force variable from an expression in form address=value.
   * 
   * @param expression expression to parse
   * @return true if the expression was valid and the variable was forced
   * @throws Exception
   */
  public boolean forceVariable(String expression) throws Exception {

    Project project = RootData.getRootData().getProjects().getActiveProject();

    // Collects names that could not be resolved. Any entry rejects the expression.
    ArrayList<String> list = new ArrayList<>();
    String strInp = Expressions.replaceToAddresses(expression, project.getUserSymbolsTable(),
        project.getUserConstants(), list);

    // false if list is not empty
    if (!list.isEmpty()) {
      return false;
    }

    // Group 1 is the variable, 1 to 5 digits after the type letters. Group 12 is the value:
    // decimal, hex with an H suffix, 0x hex, or a real. For example, "MW10=1AH" forces 26.
    String pattern =
        "(([IQMS]X(\\d{1,5}))|"
             + "([IQMS]B(\\d{1,5}))|"
             + "([IQMS]W(\\d{1,5}))|"
             + "([IQMS]D(\\d{1,5}))|"
             + "([IQMS]L(\\d{1,5})))=(((-?[0-9]+)|([0-9A-Fa-f]+H)|(0x[0-9A-Fa-f]+)|"
             + "([+-]?((\\d+(\\.\\d*))|(\\.\\d+))$)))";
    Pattern p = Pattern.compile(pattern);
    Matcher m = p.matcher(strInp);

    if (m.matches()) {
      String var = m.group(1);
      String value = m.group(12);

      int val = 0;
      // The suffix forms are tested first. Plain decimals such as "-5" fall through to parseInt.
      if (value.matches("[0-9A-Fa-f]+H")) {
        value = value.substring(0, value.length() - 1);
        val = Integer.parseInt(value, 16);
      } else if (value.matches("0x[0-9A-Fa-f]+")) {
        value = value.substring(2);
        val = Integer.parseInt(value, 16);
      } else {
        // Reals match the pattern but are rejected here, so only integers are forced.
        if (value.matches("[+-]?((\\d+(\\.\\d*))|(\\.\\d+))$")) {
          return false;
        }
        // Values beyond the int range make parseInt throw NumberFormatException, which is passed
        // to the caller.
        val = Integer.parseInt(value);
      }

      // Bit addresses accept only 0 or 1.
      if (var.matches("([IQMS]X(\\d{1,5}))") && (val != 0 && val != 1)) {
        return false;
      }

      forceVariable(var, val);
      return true;
    } else {
      return false;
    }
  }

  /**
   * check input is for deforce with verification (check input first and if it's incorrect return
   * false)
   * 
   * @param expression
   * @return
   * @throws Exception
   */
  public boolean deforceVariableChk(String expression) throws Exception {

    Project project = RootData.getRootData().getProjects().getActiveProject();

    ArrayList<String> list = new ArrayList<>();
    String strInp = Expressions.replaceToAddresses(expression, project.getUserSymbolsTable(),
        project.getUserConstants(), list);

    // false if list is not empty
    if (!list.isEmpty()) {
      return false;
    }

    String pattern = "(QB|QW|QD|QL|IB|IW|ID|IL|IX|QX)(\\d{1,5})";
    if (!strInp.matches(pattern)) {
      return false;
    }

    // Returns true even if no monitor is active and deforceVariable sends nothing.
    deforceVariable(strInp);
    return true;
  }

  /**
   * Deforce variable with entered string (it can be simple variable, register, etc.)
   * 
   * @param variable
   * @throws Exception
   */
  public void deforceVariable(String variable) throws Exception {
    if (OnlineStatus.getOnlineStatus().isMonitorActive()
        || OnlineStatus.getOnlineStatus().isWatchMonitorActive()) {

      Project project = RootData.getRootData().getProjects().getActiveProject();

      String strInp = Expressions.replaceToAddresses(variable, project.getUserSymbolsTable(),
          project.getUserConstants(), null);

      ModbusObjectRegisterType r =
          ModbusObjectRegisterType.getRegisterByString(Syntax.extractType(strInp));

      // get address from string
      int address = getVariableAddress(strInp);

      waitForMonitorRequest("Failed to deforce variable");

      // deforce variable
      Force.deforce(communicator, r, address);
    }
  }

  /**
   * Force simple variable with string (bit type).
   * 
   * @param variable a Variable
   * @param on a on
   * @throws Exception a exception
   */
  public void forceBitVariable(String variable, boolean on) throws Exception {
    // on forces 1, off forces 0.
    forceVariable(variable, on ? 1 : 0);
  }

  /**
   * @param variable register string
   * @return numeric address of the register
   */
  public int getVariableAddress(String variable) {
    // if it is register - get address
    String addr = Syntax.extractAddress(variable);
    // convert from string to integer
    return Integer.parseInt(addr);
  }

  /**
   * Stop the monitor thread if is running.
   */
  public synchronized void stop() {
    // The loop checks run at the top of each cycle.
    run = false;
    notifyAll();
  }
}
