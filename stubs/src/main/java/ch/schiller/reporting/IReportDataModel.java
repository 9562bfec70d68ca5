package ch.schiller.reporting;

import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.sample.ISampleList2D;
import ch.schiller.ecg.pdms.model.Recording;

import java.util.Collections;
import java.util.List;
import java.util.Map;

// Replacement for the missing library type ch.schiller.reporting.IReportDataModel, written from its callers.
// The data a report is made from: the recording and its lead configuration.
public interface IReportDataModel
{
    Recording getRecording();

    ELeadConfiguration getLeadConfiguration();

    /** The measurements the report writes as text; null when the model has none. */
    default IMeasurementSet getReportMeasurements()
    {
        return null;
    }

    /** The sample lists the report draws as curves (null entries are skipped). */
    default List<? extends ISampleList2D> getReportCurves()
    {
        return List.of();
    }

    /** The measurements a report of the format with the given key writes; by default the same for every format. */
    default IMeasurementSet getReportMeasurements(String formatKey)
    {
        return getReportMeasurements();
    }

    /** The measurements a report of the format with the given key writes, each set under its title ("" for none); by default one. */
    default Map<String, ? extends IMeasurementSet> getReportMeasurementsByTitle(String formatKey)
    {
        return Collections.singletonMap("", getReportMeasurements(formatKey));
    }

    /** The sample lists a report of the format with the given key draws; by default the same for every format. */
    default List<? extends ISampleList2D> getReportCurves(String formatKey)
    {
        return getReportCurves();
    }

    /**
     * The samples of a rhythm a format with the given key draws: for a 10 s range format the 10 s from 5 s before the
     * range's marker, the manual event in its middle; for the other formats all.
     */
    static ISampleList2D getReportRange(ISampleList2D rhythm, IEventList events, String formatKey)
    {
        final Event marker = events == null ? null : events.getSingleEvent(EEventType.MANUAL);
        if (rhythm == null || marker == null || !String.valueOf(formatKey).contains("_10S_RANGE_")) {
            return rhythm;
        }
        final double hertz = rhythm.getMetaData().getSamplingFrequency().getHertz();
        return rhythm.getSubList((int) Math.round((marker.getTimestamp() - 5000) * hertz / 1000), (int) Math.round(10 * hertz));
    }
}
