/*
 * Groups the measurement fields into categories, each bound to one recording type, so a search can
 * offer only the categories and fields that fit the recording being searched. Each constant passes
 * its recording type and its fields to the constructor, and the static lookups scan values() and
 * compare recording types by identity. Four categories belong to RestingECG and only General to
 * Rescue.
 */
package ch.schiller.semaft.settings.search.custom;

import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Categories to classfy different measurement fields
 */
public enum EMeasurementCategory {

    /** ECG Recording intervals */
    Interval(ERecordingType.RestingECG, EMeasurementField.P, EMeasurementField.PQ,
            EMeasurementField.QRS, EMeasurementField.QT, EMeasurementField.QTcBazett,
            EMeasurementField.QTcFramingham, EMeasurementField.QTcFridericia,
            EMeasurementField.QTcHodges, EMeasurementField.RR), Axis(
            ERecordingType.RestingECG, EMeasurementField.PAxis, EMeasurementField.QRSAxis,
            EMeasurementField.TAxis), HR(ERecordingType.RestingECG, EMeasurementField.HR), LVHCriteria(
            ERecordingType.RestingECG, EMeasurementField.SokolowLyon, EMeasurementField.Cornell,
            EMeasurementField.Lewis, EMeasurementField.RomhiltEstes), General(
            ERecordingType.Rescue, EMeasurementField.DurationOfIntervention,
            EMeasurementField.DurationOfAedAnalysis, EMeasurementField.OverallChestCompressionTime,
            EMeasurementField.OverallHandsOffTime, EMeasurementField.RatioChestCompressionTime,
            EMeasurementField.RatioHandsOffTime, EMeasurementField.NumberOfAEDAnalyses,
            EMeasurementField.NumberOfInterruptedAnalyses, EMeasurementField.NumberOfAdvisedShocks,
            EMeasurementField.NumberOfDelivedShocks);

    /**
     * Compared with == in both lookups; every constant sets a non-null type, so a null argument
     * matches none.
     */
    private final ERecordingType recordingType;
    private final Set<EMeasurementField> fields;

    private EMeasurementCategory(ERecordingType recordingType, EMeasurementField... fields) {
        this.recordingType = recordingType;
        // Copies the varargs into a HashSet, so a field listed twice is held once and iteration
        // order does not follow declaration order.
        this.fields = new HashSet<>(Arrays.asList(fields));
    }

    /**
     * The {@link EMeasurementField}'s which belong to this category
     * 
     * @return set of {@link EMeasurementField}
     */
    public Set<EMeasurementField> getFields() {
        // Returns the set held by the constant itself, not a copy, so every caller shares the same
        // instance.
        return fields;
    }

    /**
     * Stops at the first constant with the given type: for RestingECG that is Interval, for Rescue
     * it is General, and any other type or null scans every constant and returns false.
     */
    public static boolean hasCategories(ERecordingType recordingType) {
        for (EMeasurementCategory category : values()) {
            if (category.recordingType == recordingType) {
                return true;
            }
        }

        return false;
    }

    /**
     * Return all categories which are available for given recording type
     *
     * @param recordingType
     *            recording type
     * @return set of available {@link EMeasurementCategory}s
     */
    public static Set<EMeasurementCategory> getCategories(ERecordingType recordingType) {
        // A new set is built on each call and is empty when no constant matches; RestingECG yields
        // Interval, Axis, HR and LVHCriteria, and Rescue yields only General.
        Set<EMeasurementCategory> categories = new HashSet<>();
        for (EMeasurementCategory category : values()) {
            if (category.recordingType == recordingType) {
                categories.add(category);
            }
        }

        return categories;
    }
}
