/*
 * Three choices for how display DPI is handled; no data or behavior is attached here.
 */
package ch.schiller.semaft.settings.general;

public enum EDpiType {

    OptimizeForScreen,
    UseSystemDefaults,
    OverwriteSystemDefaults

}
