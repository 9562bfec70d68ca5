package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.model.ChangedRecordingsModel, written from its callers.
public class ChangedRecordingsModel implements IChangedRecordingsModel
{
    private final ObservableList<Recording> changedRecordings = FXCollections.observableArrayList();
    private final ObservableList<Patient> changedPatients = FXCollections.observableArrayList();

    @Override
    public ObservableList<Recording> getChangedRecordings()
    {
        return changedRecordings;
    }

    @Override
    public ObservableList<Patient> getChangedPatients()
    {
        return changedPatients;
    }

    @Override
    public void reset()
    {
        changedRecordings.clear();
        changedPatients.clear();
    }
}
