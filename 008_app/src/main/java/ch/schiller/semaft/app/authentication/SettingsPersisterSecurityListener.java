/*
 * Security listener that saves the settings service on two events. Before logout it persists
 * synchronously on the calling thread. On lock it schedules the same persistence as a task. In
 * both cases an IOException is logged rather than propagated, so a failed save does not stop the
 * logout or lock.
 */
package ch.schiller.semaft.app.authentication;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.SecurityAdapter;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.settings.ISettings;

import java.io.IOException;

import javafx.application.Platform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists the user settings before the user is logged out and when the user is locked.
 */
public class SettingsPersisterSecurityListener extends SecurityAdapter
{
    private static final Logger LOG = LoggerFactory.getLogger(SettingsPersisterSecurityListener.class);

    @Override
    public void onPreLogout(String principal)
    {
        try
        {
            ServiceLookup.lookup(ISettings.class).persist();
        }
        catch (IOException e)
        {
            LOG.error("Error storing user settings while logging out user",e);
        }
    }

    @Override
    public void onLock(String principal, EAuthenticationMode authenticationMode)
    {
        // The IOException is caught inside the task so a failed save is logged where the task
        // runs.
        Runnable task = () -> {
            try
            {
                ServiceLookup.lookup(ISettings.class).persist();
            }
            catch (IOException e)
            {
                LOG.error("Error storing user settings while locking user",e);
            }
        };

        // The work is moved to the JavaFX thread, which submits the save as a sequential
        // TaskScheduler task instead of persisting inside onLock.
        Platform.runLater(() -> TaskScheduler.getInstance().submitSequentialTask(task));
    }
}
