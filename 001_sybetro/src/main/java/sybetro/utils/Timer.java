package sybetro.utils;

import java.util.TimerTask;

/**
 * Timer to wrapp a {@link java.util.Timer java.util.Timer} with basic
 * functionality.
 */
public class Timer extends java.util.Timer {

    private TimerTask timerTask;
    private boolean running = false;

    private final Runnable timerAction;
    private final long timerRepeatPeriod;

    public Timer(Runnable timerAction, long timerRepeatPeriod) {
        // Daemon thread, so the timer does not keep the JVM alive.
        super(true);
        this.timerAction = timerAction;
        this.timerRepeatPeriod = timerRepeatPeriod;
    }

    /**
     * Starts the timer.
     */
    public void start() {
        timerTask = crateNewTimerTask();
        // The first run comes after 10 ms, then one every timerRepeatPeriod ms. The period must be
        // positive, or schedule throws.
        super.schedule(timerTask, 10, timerRepeatPeriod);
        running = true;
    }

    /**
     * Stops the timer.
     */
    public void stop() {
        // Cancels only the task, so the timer thread can be scheduled again. A run already in
        // progress still completes.
        if (timerTask != null) {
            timerTask.cancel();
        }
        running = false;
    }

    /**
     * Restarts the timer.
     */
    public void restart() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = crateNewTimerTask();
        super.schedule(timerTask, 10, timerRepeatPeriod);
        running = true;
    }

    /**
     * Returns whether the timer is running.
     *
     * @return if the timer is running
     */
    public boolean isRunning() {
        return running;
    }

    private TimerTask crateNewTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread. An exception escaping here ends that thread for good.
                Timer.this.timerAction.run();
            }
        };
    }

}
