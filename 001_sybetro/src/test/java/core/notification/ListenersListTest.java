/*
 * Checks that fireChanged with arguments passes them, null included, as the event's info array,
 * and that fireChanged with no arguments gives null info.
 */
package core.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ListenersListTest {

    @Test
    public void eventInfoIsTheArgumentListOrNullForAPlainChange() {
        ListenersList listeners = new ListenersList(this);
        List<StateEvent> events = new ArrayList<>();
        listeners.addListener(events::add);
        listeners.fireChanged("fbOpened", "MAIN_FB.jfb", null);
        listeners.fireChanged();
        // The listener appends each event, so index 0 is the call with arguments and index 1 is
        // the plain one.
        assertArrayEquals(new Object[]{"fbOpened", "MAIN_FB.jfb", null}, events.get(0).getEventInfo());
        assertNull(events.get(1).getEventInfo());
    }
}
