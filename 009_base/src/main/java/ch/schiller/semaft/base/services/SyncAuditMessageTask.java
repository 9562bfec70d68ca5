package ch.schiller.semaft.base.services;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.pdms.model.AuditMessage;
import ch.schiller.persistence.database.jpa.impl.DatabaseAuditMessageService;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.criteria.Query;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.ObservableServerConnectionState;

import java.util.List;

import javafx.concurrent.Task;

/**
 * JavaFX {@link javafx.concurrent.Task} which synchronizes the {@link AuditMessage}s as soon as a user logged in. So
 * the log file from the user is uploaded to the server.
 **/
public final class SyncAuditMessageTask extends Task<Void> {

    @Override
    protected Void call() throws Exception {
        // The cheap local checks come first; the server round trip is only attempted when they all
        // pass.
        if (ESemaMode.getCurrent() != ESemaMode.SDS) {
            //Only sync in SDS mode
            return null;
        }
        if (!BootstrapSettingsProvider.NETWORK.get()) {
            //No sync when network is disabled
            return null;
        }
        if (ServiceLookup.<ObservableServerConnectionState>lookup(ObservableServerConnectionState.class)
                .serverUnavailableProperty().get()) {
            //Server is not reachable
            return null;
        }
        // The cached state alone is not enough; this checks reachability and the server version
        // right before uploading.
        if (!ServerConnectionUtil.isServerReachableAndVersionValid()) {
            //Double check, that server is online and its version is valid
            return null;
        }
        if (!ServiceLookup.<ISecuritySubject>lookup(ISecuritySubject.class).isAuthenticated()) {
            //No updates when user is not logged in
            return null;
        }
        // Sync audit messages
        this.syncAuditMessages();
        return null;
    }

    private void syncAuditMessages() {
        // The query has no criteria, so every locally stored message is taken.
        final Query<AuditMessage> query = new Query<>(AuditMessage.class, null);
        final List<AuditMessage> messages = SemaFTServiceLocator.getService(IAuditMessageService.class, EServiceType.Local)
                .getAuditMessageList(query);
        for (final AuditMessage message : messages) {
            // Each message is stored remotely before it is deleted locally. If the upload throws,
            // the loop stops and that message and the remaining ones stay local for the next run.
            // If the delete fails after a successful upload, the message may be sent again.
            SemaFTServiceLocator.getService(IAuditMessageService.class, EServiceType.Remote).storeAuditMessage(message);
            SemaFTServiceLocator.getService(DatabaseAuditMessageService.class, EServiceType.Local).deleteAuditMessage(message);
        }
    }

}
