/*
 * Stand-in for the messenger's notification center: delivers each posted notification at once to
 * the observers added for its id.
 */
package org.telegram.messenger;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationCenter {
    public static final int didEndedCall = 1;
    private static final NotificationCenter instance = new NotificationCenter();
    private final HashMap<Integer, ArrayList<NotificationCenterDelegate>> observers = new HashMap<>();

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    public static NotificationCenter getInstance() {
        return instance;
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        // Adding the same observer twice registers it twice here, unlike the messenger's
        // NotificationCenter, which skips duplicates.
        observers.computeIfAbsent(id, key -> new ArrayList<>()).add(observer);
    }

    public void postNotificationName(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) return;
        for (NotificationCenterDelegate observer : new ArrayList<>(list)) {
            observer.didReceivedNotification(id, args);
        }
    }
}
