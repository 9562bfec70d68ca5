package ch.schiller.maintenance;

// Stand-in for the missing library type ch.schiller.maintenance.NormTestExportEntry, written from its callers.
public class NormTestExportEntry {
}
