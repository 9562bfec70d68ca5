package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.model.RecordingData;
import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.recording.model.ChangedRecordingsModel;
import ch.schiller.recording.model.IChangedRecordingsModel;
import ch.schiller.recording.model.IPreloadRecordingModel;
import ch.schiller.recording.model.IRelatedRecordingsModel;
import ch.schiller.recording.model.PreloadRecordingModel;
import ch.schiller.recording.model.RelatedRecordingsModel;
import ch.schiller.semaft.activity.recording.spirometry.acquire.AbstractSpirometryRecorderModel;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.usermanagement.model.EPrivilege;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

/**
 * The spirometry model of the review and analyse activities: the spirometry model shared with the
 * recorders (patient, visit, recording, trials, interpretation, work item lock flag) plus the
 * related, changed and preloaded recordings, each in its own model, and the privilege bindings.
 */
public final class SemaSpirometryModel extends AbstractSpirometryRecorderModel
        implements IChangedRecordingsModel, IRelatedRecordingsModel, IPreloadRecordingModel {

    private final IChangedRecordingsModel changedRecordingsModel = new ChangedRecordingsModel();
    private final IRelatedRecordingsModel relatedRecordingsModel = new RelatedRecordingsModel();
    private final IPreloadRecordingModel preloadRecordingModel = new PreloadRecordingModel();

    /**
     * The recording permission flags follow the privileges of the current user, as in the other
     * analyse models.
     */
    public SemaSpirometryModel() {
        editRecordingEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.EditRecording));
        revalidateRecordingEnabledProperty().bind(ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.RevalidateInterpretation));
    }

    @Override
    public void reset() {
        super.reset();
        changedRecordingsModel.reset();
        relatedRecordingsModel.reset();
        preloadRecordingModel.reset();
    }

    @Override
    public ObservableList<SimpleRecording> getRelatedRecordings() {
        return relatedRecordingsModel.getRelatedRecordings();
    }

    @Override
    public ObservableList<Recording> getChangedRecordings() {
        return changedRecordingsModel.getChangedRecordings();
    }

    @Override
    public ObservableList<Patient> getChangedPatients() {
        return changedRecordingsModel.getChangedPatients();
    }

    @Override
    public ObjectProperty<Recording> preloadedRecordingProperty() {
        return preloadRecordingModel.preloadedRecordingProperty();
    }

    @Override
    public ObjectProperty<RecordingData> preloadedRecordingDataProperty() {
        return preloadRecordingModel.preloadedRecordingDataProperty();
    }
}
