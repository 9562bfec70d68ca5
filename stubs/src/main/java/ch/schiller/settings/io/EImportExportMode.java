package ch.schiller.settings.io;

// Replacement for the missing library type ch.schiller.settings.io.EImportExportMode, written from its callers: where a
// setting set file is read or written (a removable or local drive, or a network share).
public enum EImportExportMode
{
    USB,
    NETWORK
}
