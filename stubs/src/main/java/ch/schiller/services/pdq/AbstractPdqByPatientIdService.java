package ch.schiller.services.pdq;

// Stand-in for the missing library type ch.schiller.services.pdq.AbstractPdqByPatientIdService, written from its callers.
public class AbstractPdqByPatientIdService {
}
