package ch.schiller.semaft.base.services;

/**
 * Enumerates export interface choices; Disabled sits alongside four formats.
 */
public enum EExportInterface {
    Disabled,
    GDT,
    Sema2,
    PDF,
    HL7_AECG
}
