package ch.schiller.settings.io;

// Stand-in for the missing library type ch.schiller.settings.io.EImportExportMode, written from its callers.
public enum EImportExportMode {
}
