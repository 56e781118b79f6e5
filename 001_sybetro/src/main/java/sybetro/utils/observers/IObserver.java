package sybetro.utils.observers;

/**
 * Observer of a {@link ProgressMonitor}; update is called on each change, and the observer reads the state back.
 */
public interface IObserver {

    public void update();
}
