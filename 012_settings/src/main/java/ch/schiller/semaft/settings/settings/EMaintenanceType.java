/*
 * Lists the two maintenance types, CTS and CSE.
 */
package ch.schiller.semaft.settings.settings;

public enum EMaintenanceType {
    
    CTS(), CSE();
    
}
