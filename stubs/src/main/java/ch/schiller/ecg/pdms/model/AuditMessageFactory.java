package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.AuditMessageFactory, written from its callers.
public class AuditMessageFactory {
}
