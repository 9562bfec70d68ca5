package ch.schiller.licensing.simple.exception;

// Stand-in for the missing library type ch.schiller.licensing.simple.exception.ExpiredLicenseException, written from its callers.
public class ExpiredLicenseException {
}
