/*
 * JavaFX task that, when run, asks the registered InitializerManager to start the network,
 * settings-lookup and service-lookup initializers, one after another.
 */
package ch.schiller.semaft.app.initialisation;

import ch.schiller.commons.lookup.ServiceLookup;

import javafx.concurrent.Task;

/**
 * Task to init the service lookup
 */
public final class LookupInitializationTask extends Task<Void> {
    @Override
    protected Void call() throws Exception {

        // An exception from any step ends call early, leaves the later initializers unstarted and
        // fails the task.
        ServiceLookup.lookup(InitializerManager.class).startupInitializer(NetworkInitializer.class);
        ServiceLookup.lookup(InitializerManager.class).startupInitializer(SettingsLookupInitializer.class);
        ServiceLookup.lookup(InitializerManager.class).startupInitializer(LookupInitializer.class);

        return null;
    }
}
