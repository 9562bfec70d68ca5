/*
 * Loads a selected recording and opens it for analysis. Selecting a recording clears the current
 * one and loads its entity in the background, and the result fills the recording property that
 * both the disable binding and the click handler read. On click the recording is re-read and, if
 * it and its patient still exist, handed to the loader service. The loader's result is handled on
 * the FX thread, where it sets the external analyzer commands, passes either the recording or its
 * loaded data to a consumer, and navigates to the analysis activity. onResume and onPause attach
 * and detach the disable binding.
 */
package ch.schiller.semaft.activity;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.commons.service.EServiceType;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.semaft.activity.externalanalyzer.ExternalAnalyzerUtils;
import ch.schiller.semaft.activity.recording.AnalyzeRecordingNavigator;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.RecordingEntityLoaderService;
import ch.schiller.semaft.base.services.RecordingLoaderService;
import ch.schiller.semaft.settings.SupportedRecordingTypes;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.statemachine.StateMachine;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AnalyzeRecordingAction extends ActivityAction implements ILifecycleComponent {

    public static final String KEY = "AnalyzeRecordingAction";
    private static final Logger LOG = LoggerFactory.getLogger(AnalyzeRecordingAction.class);

    /**
     * Loads the full entity for a selected recording, and its result fills the recording property.
     */
    private final RecordingEntityLoaderService entityService = new RecordingEntityLoaderService();
    /**
     * Loads the recording for analysis, and while it runs the action is disabled.
     */
    private final RecordingLoaderService loaderService = new RecordingLoaderService(true);

    private final ObjectProperty<SimpleRecording> selectedRecording = new SimpleObjectProperty<>();
    /**
     * Stays null while nothing is selected or the entity is still loading, which disables the
     * action.
     */
    private final ObjectProperty<Recording> recording = new SimpleObjectProperty<>();
    /**
     * May be null, in which case recordingLoaded sets no commands.
     */
    private final ObjectProperty<List<String>> analyzerCommands;
    private final Consumer<Recording> recordingConsumer;
    private final Consumer<RecordingData> dataConsumer;

    public AnalyzeRecordingAction(final ObservableList<SimplePatient> patients, final ObservableList<SimpleRecording> recordings,
                                  final ObjectProperty<List<String>> analyzerCommands, final Consumer<Recording> recordingConsumer, final Consumer<RecordingData> dataConsumer) {
        super(KEY, I18N.translate(AnalyzeRecordingAction.class, "AnalyzeRecordingAction.Text"), null);

        this.recordingConsumer = recordingConsumer;
        this.dataConsumer = dataConsumer;
        this.analyzerCommands = analyzerCommands;

        setGraphic(SchillerIconViewFactory.createGlyph(ESchillerIcon.RECORDING_EDIT));
        // The handler reads the recording at click time, not the one present at construction.
        setEventHandler(actionEvent -> analyzeRecording(recording.get(), patients, recordings));
        getStyleClass().add("navigation-action");

        entityService.setOnSucceeded(event -> recording.set(entityService.getValue()));
        // On failure the recording stays null, because the selection listener cleared it, so the
        // action stays disabled.
        entityService.setOnFailed(event -> LOG.error("Failed to load recording", entityService.getException()));

        selectedRecording.addListener((observable, oldValue, newValue) -> {
            // Clearing first keeps the action disabled until the new entity arrives, so the old
            // recording is no longer offered.
            recording.set(null);
            if (newValue != null)
                entityService.loadRecording(newValue.getId());
        });

        loaderService.setOnSucceeded(event ->
                // Handle the result later on the FX thread
                Platform.runLater(() -> {
                    recordingLoaded(loaderService.getValue(), patients, recordings);
                    loaderService.reset();
                })
        );
    }

    public void onResume() {
        // A fresh binding is created on each resume. Between onPause and the next onResume the
        // disabled state no longer follows its inputs.
        disabledProperty().bind(createDisableBinding());
    }

    public void onPause() {
        disabledProperty().unbind();
    }

    private BooleanBinding createDisableBinding() {
        // With the network setting on, server availability is added as a dependency so the state
        // is recomputed when the server goes up or down. Both variants evaluate the same
        // isActionDisabled.
        if (BootstrapSettingsProvider.NETWORK.get()) {
            return Bindings.createBooleanBinding(this::isActionDisabled, recording, loaderService.runningProperty(),
                    ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoAnalysis),
                    ServiceLookup.lookup(ObservableServerConnectionState.class).serverUnavailableProperty());
        } else
            return Bindings.createBooleanBinding(this::isActionDisabled, recording, loaderService.runningProperty(), ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoAnalysis));
    }

    public ObjectProperty<SimpleRecording> selectedRecordingProperty() {
        return selectedRecording;
    }

    private boolean isActionDisabled() {
        boolean loading = loaderService.isRunning();
        boolean hasPrivilege = ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoAnalysis).get();
        Optional<ObservableServerConnectionState> serverConnectionState = ServiceLookup.lookupOptional(ObservableServerConnectionState.class);

        // Rules are checked in order, and having no recording, loading, or lacking the DoAnalysis
        // privilege disables the action.
        if (recording.get() == null || loading || !hasPrivilege) {
            return true;
        } else if (recording.get().getSingleRecordingFileByFileFormat(EFileFormat.SEMA3) == null) {
            return recording.get().getRecordingFilesByFileFormat(EFileFormat.PDF).isEmpty();

        } else if (!SupportedRecordingTypes.getAnalyzerTypes().contains(recording.get().getRecordingType())) {
            return true;
        } else {
            // In the last case the action is disabled only when three things hold: a connection
            // state is registered, the server is unavailable, and the local recording service has
            // no such recording. Without a registered connection state the action is enabled.
            return serverConnectionState.isPresent() && serverConnectionState.get().serverUnavailableProperty().get() && SemaFTServiceLocator.getService(IRecordingService.class, EServiceType.Local).getRecording(recording.get().getId()) == null;
        }
    }

    /**
     * Re-reads the recording and starts loading it if the recording and its patient still exist.
     *
     * @param recording   the recording to load
     */
    private void analyzeRecording(final Recording recording, final ObservableList<SimplePatient> patients, final ObservableList<SimpleRecording> recordings) {
        // Re-read the recording before loading it
        final Recording refreshedRecording = SemaFTServiceLocator.getService(IRecordingService.class).getRecording(recording.getId());

        // The loader starts only if the re-read recording is found and its patient still exists in
        // the shown lists.
        if (EntityExistCheck.recordingExists(recording.getId(), refreshedRecording, recordings)) {
            if (EntityExistCheck.patientExists(refreshedRecording.getVisit().getPatient(), patients, recordings))
                loaderService.loadRecording(refreshedRecording);
        }
    }

    /**
     * Method called when a recording has been loaded via service meaning
     * the following decisions must be made.
     * <p>
     * If there is no SEMA3 recording file yet it will be opened for conversion.
     * Else it can be opened directly.
     */
    private void recordingLoaded(final Pair<Recording, RecordingData> result, final ObservableList<SimplePatient> patients, final ObservableList<SimpleRecording> recordings) {
        //Re-Read the recording from database, in case it has been deleted while it was loading
        final Recording refreshedRecording = SemaFTServiceLocator.getService(IRecordingService.class).getRecording(result.getKey().getId());
        // The recording was deleted while loading: the check results are not used further, no
        // consumer is called and no navigation happens.
        if (refreshedRecording == null) {
            if (EntityExistCheck.patientExists(result.getKey().getVisit().getPatient(), patients, recordings))
                EntityExistCheck.recordingExists(result.getKey(), recordings);

            return;
        }
        // Without a REF file the analyzer commands become an empty list. With one, they are built
        // from that file and the recording id, with false as the last argument.
        if ((refreshedRecording.getSingleRecordingFileByFileFormat(EFileFormat.REF) == null) && analyzerCommands != null)
            analyzerCommands.set(Collections.emptyList());
        else if (analyzerCommands != null)
            analyzerCommands.set(ExternalAnalyzerUtils.createCommandList(refreshedRecording.getSingleRecordingFileByFileFormat(EFileFormat.REF), refreshedRecording.getId(), false));

        // without a SEMA3 file the recording itself is handed on, otherwise the loaded data
        if (refreshedRecording.getSingleRecordingFileByFileFormat(EFileFormat.SEMA3) == null) {
            recordingConsumer.accept(refreshedRecording);
            ServiceLookup.lookup(StateMachine.class).getNavigator().navigateToActivity(new AnalyzeRecordingNavigator().getAnalyzeActivity(refreshedRecording));
        } else {
            final RecordingData loadedData = result.getValue();
            // If the loader delivered no data, nothing is passed on and no navigation happens.
            if (loadedData != null) {
                // The data is given the re-read recording instead of the one it was loaded with.
                loadedData.setRecording(refreshedRecording);
                dataConsumer.accept(loadedData);
                ServiceLookup.lookup(StateMachine.class).getNavigator().navigateToActivity(new AnalyzeRecordingNavigator().getAnalyzeActivity(refreshedRecording));
            }
        }
    }
}
