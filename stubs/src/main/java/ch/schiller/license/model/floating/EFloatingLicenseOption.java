package ch.schiller.license.model.floating;

// Stand-in for the missing library type ch.schiller.license.model.floating.EFloatingLicenseOption, written from its callers.
public enum EFloatingLicenseOption {
}
