package ch.schiller.recording.model;

import ch.schiller.ecg.pdms.model.Patient;
import ch.schiller.ecg.pdms.model.Recording;

import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.recording.model.IChangedRecordingsModel, written from its
// callers: the recordings and patients changed while a recording was analysed.
public interface IChangedRecordingsModel
{
    ObservableList<Recording> getChangedRecordings();

    ObservableList<Patient> getChangedPatients();

    void reset();
}
