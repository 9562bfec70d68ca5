/*
 * A two-valued mode, Internal or External, with no data or behavior of its own.
 */
package ch.schiller.semaft.settings.general;

public enum ESystemMode {

    Internal,
    External

}
