package ch.schiller.recording.gdt.importer;

// Replacement for the missing library type ch.schiller.recording.gdt.importer.EGDTImportError, written from its
// callers: why a GDT message could not be imported, with its log text (format arguments: the file first).
public enum EGDTImportError
{
    InvalidMessageForImporter("GDT file %s cannot be handled by importer %s"),
    InvalidRecorderType("GDT file %s requests recording type %s, which has no recorder"),
    NoIGdtImporterAvailableForType("GDT file %s: no importer for message type %s"),
    NoRecorderWorkflow("GDT file %s requests recording type %s, but no recorder is licensed"),
    UnknownError("GDT file %s could not be imported"),
    InvalidFile("GDT file %s is not a valid GDT file: %s");

    private final String logMessage;

    EGDTImportError(String logMessage)
    {
        this.logMessage = logMessage;
    }

    public String getLogMessage()
    {
        return logMessage;
    }
}
