package sybetro.online;

import core.notification.ListenersList;

import sybetro.window.view.mainWindow.MainWindow;

/**
 * Singleton and observable class wrapping monitor status, whether it is started or stopped.
 */
public class OnlineStatus {

  /** Listeners notified on status changes. */
  private final ListenersList l = new ListenersList(this);


  /**
   * Each setter fires an event whose first element is the flag name. MonitorThread dispatches on
   * that name.
   */
  private boolean monitorActive;

  private boolean watchMonitorActive;

  /** The online status. */
  private static OnlineStatus instance = null;

  /**
   * Creates instance of the OnlineStatus.
   */
  private OnlineStatus() {
    monitorActive = false;
    watchMonitorActive = false;
  }

  /**
   * @return instance of the OnlineStatus.
   */
  public static OnlineStatus getOnlineStatus() {
    // Created on the first call.
    if (instance == null) {
      instance = new OnlineStatus();
    }

    return instance;
  }

  /**
   * @return the monitorActive
   */
  public boolean isMonitorActive() {
    return monitorActive;
  }

  /**
   * @param b the monitorActive to set
   */
  public void setMonitorActive(boolean b) {
    monitorActive = b;
    // The toggle button is updated before listeners are notified.
    MainWindow.getMainWindow().setMonitorToogleButton(b);
    l.fireChanged(new String[]{"monitorActive"});
  }

  /**
   * @return the watchMonitorActive
   */
  public boolean isWatchMonitorActive() {
    return watchMonitorActive;
  }

  /**
   * @param b the watchMonitorActive to set
   */
  public void setWatchMonitorActive(boolean b) {
    watchMonitorActive = b;
    l.fireChanged(new String[]{"watchMonitorActive"});
  }

  /**
   * Stops monitors.
   */
  public void stopMonitor() {
    // Only monitorActive is cleared; watchMonitorActive is left as it is.
    if (isMonitorActive()) {
      setMonitorActive(false);
    }
  }
  
  public final void refreshStatus(){
    // Fires without event info. MonitorThread's null checks make it ignore this event.
    l.fireChanged();
  }
}
