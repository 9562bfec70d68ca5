package ch.schiller.licensing.simple.exception;

// Stand-in for the missing library type ch.schiller.licensing.simple.exception.MaxFloatingLicenseException, written from its callers.
public class MaxFloatingLicenseException {
}
