package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.RestingEcgData, written
// from its callers: a resting ECG (10 s rhythm, average beats, measurements) with the remeasurements
// made later, ordered by their time.
public class RestingEcgData extends RecordingData
{
    private static final long serialVersionUID = 1L;
    private static final ERecordingType TYPE = ERecordingType.valueOf("RestingECG");

    private IImmutableSampleList2D rhythmSampleList;
    private IImmutableSampleList2D averageSampleList;
    private IImmutableMeasurementSet measurementMap = MeasurementUtils.EMPTY_SET;
    private IEventList eventList = EventListUtils.EMPTY_EVENTLIST;
    private SortedMap<ZonedDateTime, RestingRemeasure> reinterpretationMap = new TreeMap<>();

    public RestingEcgData()
    {
    }

    @Override
    public ERecordingType getRecordingType()
    {
        return TYPE;
    }

    public IImmutableSampleList2D getRhythmSampleList()
    {
        return rhythmSampleList;
    }

    public void setRhythmSampleList(final IImmutableSampleList2D rhythmSampleList)
    {
        this.rhythmSampleList = rhythmSampleList;
    }

    /** The average beats as recorded. */
    public IImmutableSampleList2D getAverageSampleList()
    {
        return averageSampleList;
    }

    public void setAverageSampleList(final IImmutableSampleList2D averageSampleList)
    {
        this.averageSampleList = averageSampleList;
    }

    /** The measurements as recorded. */
    public IImmutableMeasurementSet getMeasurementMap()
    {
        return measurementMap;
    }

    public void setMeasurementMap(final IImmutableMeasurementSet measurementMap)
    {
        this.measurementMap = measurementMap;
    }

    public IEventList getEventList()
    {
        return eventList;
    }

    public void setEventList(final IEventList eventList)
    {
        this.eventList = eventList;
    }

    public SortedMap<ZonedDateTime, RestingRemeasure> getReinterpretationMap()
    {
        return Collections.unmodifiableSortedMap(reinterpretationMap);
    }

    public void setReinterpretationMap(final SortedMap<ZonedDateTime, RestingRemeasure> reinterpretationMap)
    {
        this.reinterpretationMap = new TreeMap<>(reinterpretationMap);
    }

    /** The measurements of the latest remeasurement, else the recorded ones. */
    public IImmutableMeasurementSet getLatestMeasurementSet()
    {
        return reinterpretationMap.isEmpty() ? measurementMap : reinterpretationMap.get(reinterpretationMap.lastKey()).getMeasurementSet();
    }

    /** The average beats of the latest remeasurement, else the recorded ones. */
    public IImmutableSampleList2D getLatestAverageSampleList()
    {
        return reinterpretationMap.isEmpty() ? averageSampleList : reinterpretationMap.get(reinterpretationMap.lastKey()).getAverageSampleList();
    }

    /** The average beats and measurements after a remeasurement. */
    public static final class RestingRemeasure implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final ZonedDateTime timestamp;
        private final IImmutableSampleList2D averageSampleList;
        private final IImmutableMeasurementSet measurementSet;

        public RestingRemeasure(final ZonedDateTime timestamp, final IImmutableSampleList2D averageSampleList,
                                final IImmutableMeasurementSet measurementSet)
        {
            this.timestamp = timestamp;
            this.averageSampleList = averageSampleList;
            this.measurementSet = measurementSet;
        }

        public ZonedDateTime getTimestamp()
        {
            return timestamp;
        }

        public IImmutableSampleList2D getAverageSampleList()
        {
            return averageSampleList;
        }

        public IImmutableMeasurementSet getMeasurementSet()
        {
            return measurementSet;
        }
    }
}
