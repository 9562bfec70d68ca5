/*
 * Starts background services once the client is initialized. startup starts and registers a
 * keep-alive service, and postInit starts the recording, audit message, cleanup and
 * delayed-recording sync services in SDS mode; both need NETWORK to be true. When
 * CLIENT_INITIALIZED is still false, the work is deferred to a listener that runs it when the
 * value turns true.
 */
package ch.schiller.semaft.app.initialisation;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.base.services.CheckSyncDelayedRecordingService;
import ch.schiller.semaft.base.services.DatabaseCleanupService;
import ch.schiller.semaft.base.services.SyncAuditMessageService;
import ch.schiller.semaft.base.services.SyncRecordingService;
import ch.schiller.semaft.init.IInitializer;
import ch.schiller.semaft.init.InitException;
import ch.schiller.services.KeepAliveService;

/**
 * Initialize services, e.g. keep-alive or all services needed for the remote-sds.
 *
 */
public class ServiceInitializer implements IInitializer {

    @Override
    public void startup() throws InitException {
        if (BootstrapSettingsProvider.CLIENT_INITIALIZED.get()) {
            initializeKeepAliveService();
        } else {
            // The listener stays registered, so each later change to true repeats the call.
            BootstrapSettingsProvider.CLIENT_INITIALIZED.addListener((observable, oldValue, newValue) -> {
                if (newValue.booleanValue()) {
                    initializeKeepAliveService();
                }
            });
        }
    }

    @Override
    public void postInit() {
        if (BootstrapSettingsProvider.CLIENT_INITIALIZED.get()) {
            initializeDatabaseServices();
        } else {
            BootstrapSettingsProvider.CLIENT_INITIALIZED.addListener((observable, oldValue, newValue) -> {
                if (newValue.booleanValue()) {
                    initializeDatabaseServices();
                }
            });
        }
    }

    private void initializeKeepAliveService() {
        // Only when NETWORK is true is a KeepAliveService created, started and then added to
        // ServiceLookup.
        if (BootstrapSettingsProvider.NETWORK.get()) {
            KeepAliveService keepAliveService = new KeepAliveService();
            keepAliveService.start();
            ServiceLookup.add(keepAliveService);
        }
    }

    private void initializeDatabaseServices() {
        // Nothing starts outside SDS mode or without network; the four services are started in
        // this order.
        if (ESemaMode.getCurrent() == ESemaMode.SDS) {
            if (BootstrapSettingsProvider.NETWORK.get()) {
                SyncRecordingService.startup();
                SyncAuditMessageService.startup();
                DatabaseCleanupService.startup();
                CheckSyncDelayedRecordingService.startup();
            }
        }
    }

}
