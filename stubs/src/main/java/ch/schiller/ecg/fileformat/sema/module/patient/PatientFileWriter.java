package ch.schiller.ecg.fileformat.sema.module.patient;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.sema.module.patient.PatientFileWriter, written from its callers.
public class PatientFileWriter {
}
