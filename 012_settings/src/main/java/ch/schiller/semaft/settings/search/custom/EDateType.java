/*
 * Date modes held by BaseRecordingSearch; the default inbox search uses Today.
 */
package ch.schiller.semaft.settings.search.custom;

public enum EDateType {

    None, Range, XDaysBack, XHoursBack, Today
}
