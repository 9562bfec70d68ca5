package ch.schiller.persistence.semaserver;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.SemaServerExportService, written from its callers.
public class SemaServerExportService {
}
