package ch.schiller.license.model;

// Stand-in for the missing library type ch.schiller.license.model.ILicenseOption, written from its callers.
public interface ILicenseOption {
}
