/*
 * Provides a toolbar action that exports the selected recording through the configured EMR
 * exporter. A click reloads the full recording by the selected id, checks that the recording and
 * its patient still exist, and hands it to a background loader. The loader's success handler
 * passes the loaded recording and its data to export, and its failure handler shows the exporter's
 * error balloon. isActionDisabled decides whether the action is enabled, through a binding that
 * exists only between onResume and onPause.
 */
package ch.schiller.semaft.activity;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.reporting.IReportDataModel;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.EExportInterface;
import ch.schiller.semaft.base.services.IEmrExporter;
import ch.schiller.semaft.base.services.RecordingLoaderService;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ManualExportAction extends ActivityAction implements ILifecycleComponent {

    public static final String KEY = "ManualExportAction";
    private static final Logger LOG = LoggerFactory.getLogger(ManualExportAction.class);

    /**
     * Set from outside through selectedRecordingProperty; it is both the export target and a
     * dependency of the disable binding.
     */
    private final ObjectProperty<SimpleRecording> selectedRecording = new SimpleObjectProperty<>();
    private final RecordingLoaderService loader;

    public ManualExportAction(final ObservableList<SimplePatient> patients, final ObservableList<SimpleRecording> recordings) {
        super(KEY, I18N.translate(ManualExportAction.class, "ManualExportAction.Text"), null);
        this.loader = new RecordingLoaderService(false);
        setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.EXPORT));
        // The handler reads the selection without a null check, and the disable binding keeps the
        // action disabled while nothing is selected.
        setEventHandler((final ActionEvent e) -> {
            // load Recording from Database!
            final Recording recording = SemaFTServiceLocator.getService(IRecordingService.class)
                    .getRecording(selectedRecording.get().getId());
            // The loader starts only when both checks pass; otherwise the click does nothing
            // further here.
            if (EntityExistCheck.recordingExists(selectedRecording.get().getId(), recording, recordings)
                    && EntityExistCheck.patientExists(recording.getVisit().getPatient(), patients, recordings)) {
                loader.loadRecording(recording);
            }
        });
        getStyleClass().add("navigation-action");
        // Runs after the background load finishes. getValue holds the recording paired with its
        // data, and the data may be null.
        loader.setOnSucceeded((WorkerStateEvent event) -> {
            export(this.loader.getValue());
        });
        loader.setOnFailed((WorkerStateEvent event) -> {
            ServiceLookup.lookup(IEmrExporter.class).showEmrExportErrorBalloon();
        });
    }

    @Override
    public void onResume() {
        // A new binding is built on every resume, so the NETWORK setting and the looked-up
        // services are read again each time.
        disabledProperty().bind(createDisableBinding());
    }

    @Override
    public void onPause() {
        // Releases the binding made in onResume; disabledProperty keeps its last value until the
        // next resume.
        disabledProperty().unbind();
    }

    private BooleanBinding createDisableBinding() {
        // The server state is a dependency only on networked setups. Elsewhere isActionDisabled
        // still consults it if the service is present, but a change in it does not trigger a
        // recomputation.
        if (BootstrapSettingsProvider.NETWORK.get()) {
            return Bindings.createBooleanBinding(this::isActionDisabled,
                    ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.ExportManually),
                    loader.runningProperty(),
                    selectedRecording,
                    ExportSettings.ALLOW_MANUAL_EXPORT,
                    ExportSettings.INTERFACE,
                    ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty());
        } else {
            return Bindings.createBooleanBinding(this::isActionDisabled,
                    ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.ExportManually),
                    loader.runningProperty(),
                    selectedRecording,
                    ExportSettings.ALLOW_MANUAL_EXPORT,
                    ExportSettings.INTERFACE);
        }
    }

    private boolean isActionDisabled() {
        final boolean hasPrivilege = ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.ExportManually).get();
        final boolean loading = loader.isRunning();
        final boolean manualExportAllowed = ExportSettings.ALLOW_MANUAL_EXPORT.get();
        final SimpleRecording recording = selectedRecording.get();
        final ERecordingType recordingType
                = (recording == null) ? ERecordingType.Unknown
                : selectedRecording.get().getRecordingType();
        final EExportInterface intrface = ExportSettings.INTERFACE.get();
        final Optional<ObservableServerConnectionState> serverConnectionState = ServiceLookup.lookupOptional(ObservableServerConnectionState.class);

        // Any one of these disables the action. An HL7 aECG interface exports resting ECGs only,
        // so a recording of any other type stays disabled.
        if (!hasPrivilege || loading || !manualExportAllowed || recording == null || recording.getSynced() == ERecordingSyncState.SyncDelayed
                || (intrface == EExportInterface.HL7_AECG && recordingType != ERecordingType.RestingECG)) {
            return true;
        }
        // This is the only check that queries a database, so it runs after the cheap checks above.
        if (serverConnectionState.isPresent() && serverConnectionState.get().serverUnavailableProperty().get()) {
            //recording was not added to local db yet, disable
            return SemaFTServiceLocator.getService(IRecordingService.class, EServiceType.Local)
                    .getRecording(recording.getId()) == null;
        }
        return false;
    }

    public ObjectProperty<SimpleRecording> selectedRecordingProperty() {
        return selectedRecording;
    }

    private void export(final Pair<Recording, RecordingData> result) {
        final Recording recording = result.getKey();
        final RecordingData recordingData = result.getValue();
        // Without recording data the exporter still receives the recording, with a null report
        // model, and the cast selects that export overload.
        if (recordingData == null) {
            //no recording data available
            ServiceLookup.lookup(IEmrExporter.class).export(recording, (IReportDataModel) null);
        } else {
            try {
                ServiceLookup.lookup(IEmrExporter.class).export(recording, recordingData);
            } catch (Exception ex) {
                ServiceLookup.lookup(IEmrExporter.class).showEmrExportErrorBalloon();
                LOG.error("Failed to open local recording", ex);
            }
        }
    }
}
