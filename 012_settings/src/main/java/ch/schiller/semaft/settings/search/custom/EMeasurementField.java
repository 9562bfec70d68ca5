/*
 * Lists the measurement values a custom search can filter on, each with the name of its blob XML
 * field and two resolutions: one for the stored data and one for the value the user enters. Both
 * constructors end up holding the resolutions as Resolution objects, and convertToDataResolution
 * uses them to turn an entered search value into a value comparable with stored data. Most fields
 * use the same resolution on both sides, but the four Rescue duration fields pair MILLI data with
 * a search resolution of factor 60 over NONE.
 */
package ch.schiller.semaft.settings.search.custom;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.sample.meta.Resolution;

/**
 * Enumeration of all possible measurement fields to be searched for
 */
public enum EMeasurementField {

    /**
     * Each constant gives the blob field name, then the data resolution, then the search
     * resolution; the third argument is a plain EResolution for most constants and a ready
     * Resolution for the duration fields, and that type selects the constructor.
     */
    P("intvP", EResolution.MILLI, EResolution.MILLI), PQ("intvPQ", EResolution.MILLI,
            EResolution.MILLI), QRS("intvQRS", EResolution.MILLI, EResolution.MILLI), QT("intvQT",
            EResolution.MILLI, EResolution.MILLI), QTcBazett("intvQTcBazett", EResolution.MILLI,
            EResolution.MILLI), QTcFramingham("intvQTcFramingham", EResolution.MILLI,
            EResolution.MILLI), QTcFridericia("intvQTcFridericia", EResolution.MILLI,
            EResolution.MILLI), QTcHodges("intvQTcHodges", EResolution.MILLI,
            EResolution.MILLI), RR("intvRR", EResolution.MILLI, EResolution.MILLI), PAxis("axisP",
            EResolution.NONE, EResolution.NONE), QRSAxis("axisQRS", EResolution.NONE,
            EResolution.NONE), TAxis("axisT", EResolution.NONE, EResolution.NONE), HR("measHR",
            EResolution.NONE, EResolution.NONE), SokolowLyon("lvhSokolow", EResolution.MICRO,
            EResolution.MICRO), Cornell("lvhCornell", EResolution.MICRO, EResolution.MICRO), Lewis(
            "lvhLewis", EResolution.MICRO, EResolution.MICRO), RomhiltEstes("lvhRomhilt",
            EResolution.NONE, EResolution.NONE), DurationOfIntervention("durationIntervention",
            EResolution.MILLI, Resolution.create(60, EResolution.NONE)), DurationOfAedAnalysis(
            "durationAedAnalysis", EResolution.MILLI, Resolution.create(60, EResolution.NONE)), OverallChestCompressionTime(
            "overallChestCompressionTime", EResolution.MILLI, Resolution.create(60,
                    EResolution.NONE)), OverallHandsOffTime("overallHandsOffTime",
            EResolution.MILLI, Resolution.create(60, EResolution.NONE)), RatioChestCompressionTime(
            "ratioChestCompressionTime", EResolution.NONE, EResolution.NONE), RatioHandsOffTime(
            "ratioHandsOffTime", EResolution.NONE, EResolution.NONE), NumberOfAEDAnalyses(
            "numberOfAedAnalyses", EResolution.NONE, EResolution.NONE), NumberOfInterruptedAnalyses(
            "numberOfInterruptedAnalyses", EResolution.NONE, EResolution.NONE), NumberOfAdvisedShocks(
            "numberOfAdvisedShocks", EResolution.NONE, EResolution.NONE), NumberOfDelivedShocks(
            "numberOfDeliveredShocks", EResolution.NONE, EResolution.NONE);

    private final String fieldName;
    /**
     * Always built with factor 1 from the given EResolution.
     */
    private final Resolution dataResolution;
    /**
     * Has factor 1 unless the constant passed its own Resolution, as the duration fields do with
     * factor 60.
     */
    private final Resolution searchResolution;

    /**
     * Wraps the plain search unit with factor 1 and hands over to the other constructor, which
     * wraps the data unit the same way.
     */
    private EMeasurementField(final String fieldName, final EResolution dataResolution,
            final EResolution searchResolution) {
        this(fieldName, dataResolution, Resolution.create(1, searchResolution));
    }

    private EMeasurementField(final String fieldName, final EResolution dataResolution,
            final Resolution searchResolution) {
        this.fieldName = fieldName;
        this.dataResolution = Resolution.create(1, dataResolution);
        this.searchResolution = searchResolution;
    }

    /**
     * Returns the field name to be used to access blob XML fields
     *
     * @return name of blob field
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Returns the search value converted to the data sample resolution
     *
     * @param searchValue
     *            searchvalue in search resolution
     * @return value in data sample resolution
     */
    public int convertToDataResolution(int searchValue) {
        // Delegates the arithmetic to the search resolution, converting from it into the data
        // resolution; for a field like P, both sides are MILLI with factor 1, so the conversion
        // runs between identical resolutions.
        return searchResolution.convertIntToResolution(searchValue, dataResolution);
    }
}
