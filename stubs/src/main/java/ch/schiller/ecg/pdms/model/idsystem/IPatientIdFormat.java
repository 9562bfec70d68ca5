package ch.schiller.ecg.pdms.model.idsystem;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.idsystem.IPatientIdFormat, written from its callers.
public interface IPatientIdFormat {
}
