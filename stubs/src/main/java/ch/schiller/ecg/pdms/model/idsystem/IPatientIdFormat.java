package ch.schiller.ecg.pdms.model.idsystem;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.idsystem.IPatientIdFormat, written from its callers:
// the rules of a patient id system.
public interface IPatientIdFormat
{
    PatientIdParseResult parse(String patientId);

    /** Whether a valid id holds the birth date and gender. */
    boolean containsPatientData();

    boolean canGeneratePatientId();

    String generatePatientId();
}
