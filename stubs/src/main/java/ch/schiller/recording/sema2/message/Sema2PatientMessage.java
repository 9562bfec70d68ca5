package ch.schiller.recording.sema2.message;

import ch.schiller.ecg.pdms.model.Patient;

// Replacement for the missing library type ch.schiller.recording.sema2.message.Sema2PatientMessage, written from its
// callers: a patient read from a Sema2 import file.
public class Sema2PatientMessage
{
    private final String filePath;
    private final Patient patient;

    public Sema2PatientMessage(String filePath, Patient patient)
    {
        this.filePath = filePath;
        this.patient = patient;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public Patient getPatient()
    {
        return patient;
    }
}
