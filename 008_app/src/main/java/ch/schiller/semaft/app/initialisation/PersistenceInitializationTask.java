/*
 * JavaFX task whose call starts the PersistenceInitializer through the InitializerManager found in
 * the ServiceLookup. Any exception propagates and fails the task.
 */
package ch.schiller.semaft.app.initialisation;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.init.database.PersistenceInitializer;

import javafx.concurrent.Task;

/**
 * Task to init the persistence
 */
public final class PersistenceInitializationTask extends Task<Void> {
    @Override
    protected Void call() throws Exception {

        ServiceLookup.lookup(InitializerManager.class).startupInitializer(PersistenceInitializer.class);

        return null;
    }
}
