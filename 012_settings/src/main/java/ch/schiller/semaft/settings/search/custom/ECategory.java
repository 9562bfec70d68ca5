/*
 * Two category values, Normal and NotNormal, used as AdvancedRecordingSearch's category filter.
 */
package ch.schiller.semaft.settings.search.custom;

public enum ECategory {

    Normal, NotNormal
}
