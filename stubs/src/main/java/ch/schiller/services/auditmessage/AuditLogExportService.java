package ch.schiller.services.auditmessage;

// Stand-in for the missing library type ch.schiller.services.auditmessage.AuditLogExportService, written from its callers.
public class AuditLogExportService {
}
