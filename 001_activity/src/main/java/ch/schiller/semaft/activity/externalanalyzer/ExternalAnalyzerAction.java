/*
 * Provides the navigation action that launches the external analyzer for the selected recording.
 * Setting selectedRecording clears the loaded recording and starts a background load. While the
 * action is resumed, the loaded recording and the DoAnalysis privilege drive its disabled state.
 * When the action is triggered, it fetches the recording again, checks that the recording and its
 * patient still exist, and builds a command list from the REF file into commandsProperty. It moves
 * to the ExternalAnalyzer activity only if that list has entries.
 */
package ch.schiller.semaft.activity.externalanalyzer;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.EFileFormat;
import ch.schiller.ecg.pdms.model.ERecordingReadState;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.ecg.pdms.model.SimplePatient;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.semaft.activity.recording.EAnalyzeRecordingActivities;
import ch.schiller.semaft.base.EntityExistCheck;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.RecordingEntityLoaderService;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.usermanagement.model.EPrivilege;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action to start the external analyzer activity
 */
public final class ExternalAnalyzerAction extends ActivityAction implements ILifecycleComponent {

    public static final String KEY = "ExternalToolAction";
    private static final Logger LOG = LoggerFactory.getLogger(ExternalAnalyzerAction.class);

    /**
     * Loads the full Recording for the selected id; a successful result is stored in recording,
     * which feeds only the disabled check.
     */
    private final RecordingEntityLoaderService entityService = new RecordingEntityLoaderService();
    private final ObjectProperty<SimpleRecording> selectedRecording = new SimpleObjectProperty<>();
    private final ObjectProperty<Recording> recording = new SimpleObjectProperty<>();
    /**
     * Null until the action first runs, null again when the existence checks fail, and an empty
     * list when command creation failed.
     */
    private final ObjectProperty<List<String>> commands = new SimpleObjectProperty<>();

    private final Navigator navigator;

    public ExternalAnalyzerAction(final Navigator navigator, final ObservableList<SimplePatient> patients,
            final ObservableList<SimpleRecording> recordings) {
        super(KEY, I18N.translate(ExternalAnalyzerAction.class, "ExternalAnalyzerAction.Text"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.RECORDING_EXTERNAL));
        this.navigator = navigator;
        getStyleClass().add("navigation-action");
        entityService.setOnSucceeded(event -> {
            recording.set(entityService.getValue());
        });
        entityService.setOnFailed(event -> {
            // On failure recording stays null, because the selection listener cleared it, so the
            // action stays disabled.
            LOG.error("Failed to load recording", entityService.getException());
        });
        selectedRecording.addListener((obs, oldValue, newValue) -> {
            // Clearing first stops the previous recording from keeping the action enabled while
            // the new one loads; a null selection leaves it cleared.
            recording.set(null);
            if (newValue != null) {
                entityService.loadRecording(newValue.getId());
            }
        });

        setEventHandler(event -> {
            startExternalAnalyzer(selectedRecording.get(), patients, recordings);
        });
    }

    @Override
    public void onResume() {
        // The binding recomputes whenever recording or the DoAnalysis privilege observable
        // changes; isActionDisabled then reads both again.
        final ObservableBooleanValue disableBinding = Bindings.createBooleanBinding(this::isActionDisabled, recording,
                ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoAnalysis));
        disabledProperty().bind(disableBinding);
    }

    @Override
    public void onPause() {
        // After unbinding, the disabled state keeps its last computed value until the next
        // onResume.
        disabledProperty().unbind();
    }

    public ObjectProperty<SimpleRecording> selectedRecordingProperty() {
        return selectedRecording;
    }

    public ObjectProperty<List<String>> commandsProperty() {
        return commands;
    }

    private void startExternalAnalyzer(final SimpleRecording simpleRecording,
            final ObservableList<SimplePatient> patients, final ObservableList<SimpleRecording> recordings) {

        // Resetting to null first guarantees that listeners see a change even when the new value
        // is the same empty list instance as before; if the checks below fail, commands stays
        // null.
        commands.set(null);
        // The recording is fetched from the service again instead of reusing the loaded property,
        // so the existence checks see current data.
        final Recording refreshedRecording = SemaFTServiceLocator.getService(IRecordingService.class)
                .getRecording(simpleRecording.getId());
        if (EntityExistCheck.recordingExists(simpleRecording.getId(), refreshedRecording, recordings) &&
                EntityExistCheck.patientExists(refreshedRecording.getVisit().getPatient(), patients, recordings)) {
            final RecordingFile recordingFile = refreshedRecording.getSingleRecordingFileByFileFormat(EFileFormat.REF);
            // True when the stored read state equals UNREAD's byte; createCommandList then marks
            // the recording as read after a successful build.
            final boolean markAsRead = refreshedRecording.getMarkAsRead() == ERecordingReadState.UNREAD.getByte();
            final String uuid = refreshedRecording.getId();
            commands.set(ExternalAnalyzerUtils.createCommandList(recordingFile, uuid, markAsRead));

            // An empty list is what createCommandList returns on failure, so navigation happens
            // only when a command was built.
            if (commands.get() != null && !commands.get().isEmpty()) {
                navigator.navigateToActivity(EAnalyzeRecordingActivities.ExternalAnalyzer);
            }
        }
    }

    /**
     * Example: with the privilege and a loaded recording that has no REF file, the result is true;
     * without the privilege, the result is true whatever recording is loaded.
     */
    private boolean isActionDisabled() {
        final boolean hasPrivilege = ServiceLookup.lookup(ObservablePrivileges.class)
                .get(EPrivilege.DoAnalysis).get();
        if (hasPrivilege && recording.get() != null) {
            final RecordingFile recordingFile = recording.get().getSingleRecordingFileByFileFormat(EFileFormat.REF);
            return recordingFile == null;
        } else {
            return true;
        }
    }
}
