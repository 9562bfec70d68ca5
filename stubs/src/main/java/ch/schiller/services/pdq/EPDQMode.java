package ch.schiller.services.pdq;

// Replacement for the missing library type ch.schiller.services.pdq.EPDQMode, written from its callers: how patient
// demographics are queried (none, by patient id, by visit id).
public enum EPDQMode
{
    None,
    PDQByPatientId,
    PDQByVisitId
}
