/*
 * Groups a dynamic field can join; EDynamicField.getFieldsByType filters by them.
 */
package ch.schiller.semaft.settings.search.custom;

public enum EDynamicFieldType {

    Default, Rescue
}
