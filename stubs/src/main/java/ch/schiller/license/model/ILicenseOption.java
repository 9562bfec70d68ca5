package ch.schiller.license.model;

// Replacement for the missing library type ch.schiller.license.model.ILicenseOption, written from its callers: an option
// by its index in a licence.
public interface ILicenseOption
{
    int getId();
}
