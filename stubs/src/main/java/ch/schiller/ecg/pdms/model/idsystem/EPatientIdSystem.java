package ch.schiller.ecg.pdms.model.idsystem;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.idsystem.EPatientIdSystem, written from its callers.
public enum EPatientIdSystem
{
    /** No id system: any non-blank id is valid, it holds no patient data and none is generated. */
    None(new IPatientIdFormat()
    {
        @Override
        public PatientIdParseResult parse(final String patientId)
        {
            final boolean valid = patientId != null && !patientId.trim().isEmpty();
            return new PatientIdParseResult(valid ? PatientIdParseResult.EState.VALID : PatientIdParseResult.EState.INVALID, null, null);
        }

        @Override
        public boolean containsPatientData()
        {
            return false;
        }

        @Override
        public boolean canGeneratePatientId()
        {
            return false;
        }

        @Override
        public String generatePatientId()
        {
            throw new UnsupportedOperationException("No patient id system");
        }
    });

    private final IPatientIdFormat format;

    EPatientIdSystem(final IPatientIdFormat format)
    {
        this.format = format;
    }

    public IPatientIdFormat getFormat()
    {
        return format;
    }
}
