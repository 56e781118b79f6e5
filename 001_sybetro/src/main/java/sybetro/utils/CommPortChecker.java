package sybetro.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p>Creates thread that regularly checks whether the number of comm ports
 * is the same or not.
 * If it differs, calls {@code onPortStatusChanged} of {@code Observer}.
 * If it is the same, waits another {@code POOLING_FREQUENCY} ms delay and
 * checks it again.
 * {@code keepChecking} is main logic method of this class.
 */
public class CommPortChecker extends Thread {

    private static final int INITIAL_DELAY = 0;
    private static final int POOLING_FREQUENCY = 250;
    
    private final Observer observer;
    private int originalPortsNumber;

    public CommPortChecker(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        
        final ScheduledExecutorService service 
                = Executors.newSingleThreadScheduledExecutor();
        originalPortsNumber
                = CommUtils.getCommPorts().length;
        
        Runnable portChecker = () -> {      
            if (!keepChecking()) {
                service.shutdown();
                observer.onPortStatusChanged();
            }
        };
        
        service.scheduleAtFixedRate(portChecker, 
                INITIAL_DELAY,
                POOLING_FREQUENCY,
                TimeUnit.MILLISECONDS);
    }

    private boolean keepChecking() {
        final int newValue
                = CommUtils.getCommPorts().length;
        
        System.out.println("ORIG: " + originalPortsNumber + "  NEW: " + newValue);
        return originalPortsNumber == newValue;
    }

    public interface Observer {
        /**
         * Called when the number of ports changes.
         */
        void onPortStatusChanged();
    }

}
