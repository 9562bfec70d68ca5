package ch.schiller.persistence.semaserver.license;

// Stand-in for the missing library type ch.schiller.persistence.semaserver.license.FloatingLicenseService, written from its callers.
public class FloatingLicenseService {
}
