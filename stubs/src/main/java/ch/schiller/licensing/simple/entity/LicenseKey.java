package ch.schiller.licensing.simple.entity;

// Stand-in for the missing library type ch.schiller.licensing.simple.entity.LicenseKey, written from its callers.
public class LicenseKey {
}
