package ch.schiller.settings.io;

// Stand-in for the missing library type ch.schiller.settings.io.SettingsExportService, written from its callers.
public class SettingsExportService {
}
