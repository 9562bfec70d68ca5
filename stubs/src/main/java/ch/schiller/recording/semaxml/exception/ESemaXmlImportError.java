package ch.schiller.recording.semaxml.exception;

// Replacement for the missing library type ch.schiller.recording.semaxml.exception.ESemaXmlImportError, written from
// its callers: why a SEMA XML message could not be imported, with its text (format arguments as given).
public enum ESemaXmlImportError
{
    MissingPatientId("The message has no patient id"),
    UnsupportedRecordingType("Recording type %s is not supported"),
    GenericFieldNotConfigured("Custom field %s is not configured"),
    GenericFieldValueNotConfigured("Value %s is not configured for custom field %s"),
    VisitIdPatientIdMismatch("Visit %s belongs to patient %s, not to patient %s"),
    InvalidFile("File %s is no valid SEMA XML message"),
    UnknownError("The SEMA XML import failed");

    private final String message;

    ESemaXmlImportError(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}
