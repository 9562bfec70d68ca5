package ch.schiller.licensing.simple.exception;

// Stand-in for the missing library type ch.schiller.licensing.simple.exception.InvalidFloatingLicenseException, written from its callers.
public class InvalidFloatingLicenseException {
}
