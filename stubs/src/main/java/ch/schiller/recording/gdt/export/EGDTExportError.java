package ch.schiller.recording.gdt.export;

// Replacement for the missing library type ch.schiller.recording.gdt.export.EGDTExportError, written from its callers:
// why a GDT file could not be written.
public enum EGDTExportError
{
    SettingEmrIdNotConfigured("GDT export: the EMR id is not configured"),
    SettingDeviceIdNotConfigured("GDT export: the device id is not configured"),
    SettingExportPathNotConfigured("GDT export: the export directory is not configured"),
    WriteFailed("GDT export: the file could not be written");

    private final String logMessage;

    EGDTExportError(String logMessage)
    {
        this.logMessage = logMessage;
    }

    public String getLogMessage()
    {
        return logMessage;
    }
}
