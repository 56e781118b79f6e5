package sybetro.utils.observers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the state of a long running job (download, install, bossac...) and tells its observers of every change.
 * Setting a progress value or name also sets the state, so an observer switching on getState reads it back.
 */
public class ProgressMonitor {

    public enum State {
        DOWNLOAD_STARTED, DOWNLOADING, DOWNLOAD_FINISHED, DOWNLOAD_ERROR,
        INSTALL_STARTED, INSTALLING, INSTALL_FINISHED,
        SET_PROGRESS_NAME, CHANGE_VALUE, ERROR, DONE
    }

    private final List<IObserver> observers = new CopyOnWriteArrayList<>();
    private volatile State state;
    private volatile int progressValue;
    private volatile String progressName;
    private volatile String errorMessage;

    public void addObserver(IObserver observer) {
        observers.add(observer);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        notifyObservers();
    }

    public int getProgressValue() {
        return progressValue;
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        setState(State.CHANGE_VALUE);
    }

    public String getProgressName() {
        return progressName;
    }

    public void setProgressName(String progressName) {
        this.progressName = progressName;
        setState(State.SET_PROGRESS_NAME);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    private void notifyObservers() {
        for (IObserver observer : observers) {
            observer.update();
        }
    }
}
