/*
 * Yes or No answer, used for AdvancedRecordingSearch's validation-state filter.
 */
package ch.schiller.semaft.settings.search.custom;

public enum EChoiceState {

    Yes, No
}
