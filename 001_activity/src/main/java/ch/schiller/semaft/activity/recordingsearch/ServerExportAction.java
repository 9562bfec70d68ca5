/*
 * Toolbar action that exports the recordings that callers put into its selection list to the
 * server through a ServerExportService, then reports the outcome in a balloon. onResume binds the
 * disabled state to the selection, the manual export privilege and server availability. onPause
 * releases that binding and cancels any running export. While the service runs, the icon switches
 * to a progress indicator.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

/**
 * This action invokes the {@link ServerExportService}
 *
 */
public final class ServerExportAction extends ActivityAction implements ILifecycleComponent {
    public static final String KEY = "ServerExportAction";

    private final ServerExportService service;
    /**
     * Callers fill this list through getSelectedRecordings. The disable binding watches it, and
     * export hands it to the service, which copies it before running.
     */
    private final ObservableList<SimpleRecording> recordings;

    /**
     * Creates a new {@link ServerExportAction} instance
     */
    public ServerExportAction() {
        super(KEY, I18N.translate(ServerExportAction.class, "ServerExportAction.Single.Text"), null);
        service = new ServerExportService();
        recordings = FXCollections.observableArrayList();

        // Both outcomes show a balloon. The task throws once any recording has failed, so a
        // partial failure arrives through onFailed rather than onSucceeded.
        service.setOnSucceeded((evt) -> {
            showResultBalloon();
        });
        service.setOnFailed((evt) -> {
            showResultBalloon();
        });

        // UI
        getStyleClass().add("navigation-action");
        final Label iconLabel = new Label();
        iconLabel.getStyleClass().add("icon-label");
        // Both graphics are created once here. The binding only switches between them as the
        // service starts and stops.
        iconLabel.graphicProperty().bind(
                Bindings.when(service.runningProperty()).then((javafx.scene.Node) new ProgressIndicator()).otherwise(ESchillerIcon.UPLOAD.createIconLabel()));
        setGraphic(iconLabel);

        setEventHandler(evt -> {
            export();
        });
    }

    @Override
    public void onResume() {
        // Disabled when nothing is selected, without the manual server export privilege, or while
        // the server is unavailable; a station without network has no server connection state and no server.
        disabledProperty().bind(
                Bindings.isEmpty(recordings).
                        or(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.ServerExportManually).not()).
                        or(ServiceLookup.lookupOptional(ObservableServerConnectionState.class).map(ObservableServerConnectionState::serverUnavailableProperty).orElse(new SimpleBooleanProperty(true))));

    }

    @Override
    public void onPause() {
        // Cancelling moves the service to the cancelled state, so neither the succeeded nor the
        // failed handler runs and no balloon appears after the view is paused.
        disabledProperty().unbind();
        service.cancel();
    }

    /**
     * @return the observable list of selected recordings
     */
    public ObservableList<SimpleRecording> getSelectedRecordings() {
        return recordings;
    }

    /**
     * Runs the task
     */
    private void export() {
        // Service.restart would cancel a running export, so a second click while one runs is
        // ignored instead.
        if (service.isRunning()) {
            return;
        }
        service.export(recordings);
    }

    private void showResultBalloon() {
        final Map<Boolean, List<Recording>> results = service.getValue();
        // The value maps true to exported and false to failed recordings, and recordings skipped
        // as missing land in neither list. For example, with three selected and one failing
        // export, the false list has one entry and the error text gets the count 1.
        final List<Recording> unexported = results.get(false);
        if (unexported.isEmpty()) {
            Dialogs.showSuccessBalloon(I18N.translate(ServerExportAction.class, "ServerExportAction.ExportFinished.Success.Title"),
                    I18N.translate(ServerExportAction.class, "ServerExportAction.ExportFinished.Success.Text"));
        } else {
            Dialogs.showErrorBalloon(I18N.translate(ServerExportAction.class, "ServerExportAction.ExportFinished.Failed.Title"),
                    I18N.translate(ServerExportAction.class, "ServerExportAction.ExportFinished.Failed.Text", unexported.size()));
        }
    }
}
