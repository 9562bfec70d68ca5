/*
 * Holds the state of a side-by-side comparison of two resting ECGs: an editable main model and a
 * read-only compare model. Setting the selected recording drives the compare side. Null clears it;
 * any other value fetches the full recording by id and hands it to a background loader, whose
 * success handler fills the compare model and locks it read-only. The main model's edit and
 * validation switches follow live privilege bindings. Dirty tracking looks at the main model
 * alone, while reset and revert reach both sides.
 */
package ch.schiller.semaft.activity.recording.restingecg.analyze.visualcompare;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RestingEcgData;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.recording.model.ChangedRecordingsModel;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.recording.model.RelatedRecordingsModel;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.recording.recg.ui.RestingEcgModel;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.services.RecordingLoaderService;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.IDirtySupport;
import ch.schiller.ui.workflow.WorkflowDataModel;
import ch.schiller.usermanagement.model.EPrivilege;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class VisualCompareModel implements WorkflowDataModel, IDirtySupport, IChangedRecordingsModel {

    /**
     * Carries the recording under review; only its edits make the comparison dirty.
     */
    private final IRestingEcgModel mainRestingEcgModel = new RestingEcgModel();
    /**
     * Filled only by the loader's success handler, which sets it read-only after every load.
     */
    private final IRestingEcgModel compareRestingEcgModel = new RestingEcgModel();

    private final IChangedRecordingsModel changedRecordingsModel = new ChangedRecordingsModel();
    private final IRelatedRecordingsModel relatedRecordingsModel = new RelatedRecordingsModel();

    private final ObjectProperty<SimpleRecording> selectedRecording = new SimpleObjectProperty<>();
    private final ObservableList<SimpleRecording> compareRecordings = FXCollections.observableArrayList();

    /**
     * One loader is reused for every selection, and its success handler is installed once in the
     * constructor.
     */
    private final RecordingLoaderService loader = new RecordingLoaderService(false);

    public VisualCompareModel() {
        loader.setOnSucceeded(event -> {
            // The loader's value wraps the loaded data, and the inner value must be a
            // RestingEcgData or the cast throws. Read-only is set after filling, so the compare
            // side cannot be edited.
            compareRestingEcgModel.fillModelWithRestingEcgData((RestingEcgData) loader.getValue().getValue());
            compareRestingEcgModel.readOnlyProperty().set(true);
        });
        selectedRecording.addListener((ChangeListener<SimpleRecording>) (observable, oldValue, newValue) -> {
            if (newValue == null) {
                compareRestingEcgModel.reset();
            } else {
                // The full recording is looked up by the summary's id synchronously inside the
                // listener; only the load of its ECG data goes through the loader.
                Recording recording = SemaFTServiceLocator.getService(IRecordingService.class).getRecording(newValue.getId());
                loader.loadRecording(recording);
            }
        });

        // Each switch on the main model is bound to the matching observable privilege, so a change
        // in rights reaches the model while it is open.
        mainRestingEcgModel.editInterpretationEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).
                get(EPrivilege.EditInterpretation));
        mainRestingEcgModel.validateInterpretationEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).
                get(EPrivilege.ValidateInterpretation));
        mainRestingEcgModel.revalidateInterpretationEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).
                get(EPrivilege.RevalidateInterpretation));
        mainRestingEcgModel.editRecordingEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).
                get(EPrivilege.EditRecording));
        mainRestingEcgModel.revalidateRecordingEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).
                get(EPrivilege.RevalidateInterpretation));
    }

    public IRestingEcgModel getMainRestingEcgModel() {
        return mainRestingEcgModel;
    }

    public IRestingEcgModel getCompareRestingEcgModel() {
        return compareRestingEcgModel;
    }

    // Changed recordings model delegation

    @Override
    public ObservableList<Recording> getChangedRecordings() {
        // Returns the inner model's live list, so changes made by callers land in the shared
        // model.
        return changedRecordingsModel.getChangedRecordings();
    }

    @Override
    public ObservableList<Patient> getChangedPatients() {
        return changedRecordingsModel.getChangedPatients();
    }

    // Compare recordings

    public ObjectProperty<SimpleRecording> selectedRecordingProperty() {
        return selectedRecording;
    }

    public ObservableList<SimpleRecording> getCompareRecordings() {
        return compareRecordings;
    }

    @Override
    public void reset() {
        mainRestingEcgModel.reset();
        compareRestingEcgModel.reset();
        relatedRecordingsModel.reset();

        // Clearing the selection also goes through the listener, which resets the compare model
        // again when a recording was selected.
        selectedRecording.set(null);
    }

    @Override
    public BooleanExpression dirtyBinding() {
        return mainRestingEcgModel.dirtyBinding();
    }

    @Override
    public boolean isDirty(Property<?> property) {
        return mainRestingEcgModel.isDirty(property);
    }

    @Override
    public void revertChanges() {
        // Both sides are reverted, although only the main side is tracked as dirty.
        mainRestingEcgModel.revertChanges();
        compareRestingEcgModel.revertChanges();
    }
}
