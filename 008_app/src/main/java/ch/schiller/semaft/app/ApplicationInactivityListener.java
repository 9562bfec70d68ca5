/*
 * Locks the signed-in user after a configured period without input. handle records the time of
 * every event it receives, start stamps that time and schedules a check once per second, and stop
 * cancels the check. Each check compares whole seconds since the last event with the lock period.
 * It locks only when locking is enabled and the user is authenticated and not already locked.
 */
package ch.schiller.semaft.app;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.settings.security.SecuritySettings;
import ch.schiller.services.TaskScheduler;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.event.Event;
import javafx.event.EventHandler;

public final class ApplicationInactivityListener implements EventHandler<Event> {

    private long lastUserInteraction;
    private ScheduledFuture<?> inactivityChecker;

    public void start() {
        // start may run only once before stop; a second call throws instead of scheduling a second
        // checker.
        if (this.inactivityChecker != null) {
            throw new IllegalStateException("InactivityListener is already running");
        }
        // Resetting the timestamp keeps time spent before start from counting as inactivity.
        this.lastUserInteraction = System.currentTimeMillis();
        this.inactivityChecker = TaskScheduler.getInstance().scheduleAtFixedRate(this::timerCallback, 1, 1, TimeUnit.SECONDS);
    }

    public void stop() {
        if (this.inactivityChecker == null) {
            return;
        }
        this.inactivityChecker.cancel(true);
        this.inactivityChecker = null;
    }

    @Override
    public void handle(Event event) {
        this.lastUserInteraction = System.currentTimeMillis();
    }

    private void timerCallback() {
        if (!SecuritySettings.LOCK_ENABLED.get()) {
            return;
        }
        // Integer division truncates, so 59999 ms gives 59 seconds and a LOCK_PERIOD of 60 does
        // not lock yet.
        long inactiveInSeconds = (System.currentTimeMillis() - this.lastUserInteraction) / 1000;
        if (inactiveInSeconds < SecuritySettings.LOCK_PERIOD.get()) {
            return;
        }
        ISecuritySubject user = ServiceLookup.lookup(ISecuritySubject.class);
        if (user.isAuthenticated() && !user.isLocked()) {
            user.lock();
        }
    }
}
