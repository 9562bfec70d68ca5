package ch.schiller.license.model.floating;

// Replacement for the missing library type ch.schiller.license.model.floating.EFloatingLicenseOption, written from its
// callers: the options of a floating licence handed out by the licence server.
public enum EFloatingLicenseOption
{
    LIC_WORKSTATION,
    LIC_ADVANCED_SEARCH,
    LIC_DICOM_BASIC_EXPORT,
    LIC_DICOM_EXERCISE_ECG_EXPORT,
    LIC_ETM,
    LIC_AECG_EXPORT,
    LIC_VECTOR_ECG_CALCULATION
}
