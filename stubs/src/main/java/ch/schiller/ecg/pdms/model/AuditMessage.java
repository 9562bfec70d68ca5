package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.AuditMessage, written from its callers.
public class AuditMessage {
}
