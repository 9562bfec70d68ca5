package ch.schiller.recording.ui;

// Replacement for the missing library type ch.schiller.recording.ui.EMandatoryRecordingField, written from its
// callers: the patient and visit fields that settings can make mandatory before a recording.
public enum EMandatoryRecordingField
{
    PatientId, Lastname, Firstname, DateOfBirth, Gender, Ethnicity, Height, Weight, ReferringPhysician, AttendingPhysician,
    VisitId, Remarks
}
