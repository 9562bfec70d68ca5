package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.MeasurementUtils;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.RescueData, written
// from its callers: a rescue (defibrillator) recording: ECG, pad ECG and impedance curves, vital
// sign trends, events (analyses, shocks, CPR) and measurements.
public class RescueData extends RecordingData
{
    private static final long serialVersionUID = 1L;
    private static final ERecordingType TYPE = ERecordingType.valueOf("Rescue");

    private IImmutableSampleList2D rhythmSampleList;
    private IImmutableSampleList2D defiSampleList;
    private IImmutableSampleList2D impedanceSampleList;
    private List<IImmutableSampleList2D> trendSampleLists = new ArrayList<>();
    private IEventList eventList = EventListUtils.EMPTY_EVENTLIST;
    private IImmutableMeasurementSet measurementMap = MeasurementUtils.EMPTY_SET;

    public RescueData()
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

    public IImmutableSampleList2D getDefiSampleList()
    {
        return defiSampleList;
    }

    public void setDefiSampleList(final IImmutableSampleList2D defiSampleList)
    {
        this.defiSampleList = defiSampleList;
    }

    public IImmutableSampleList2D getImpedanceSampleList()
    {
        return impedanceSampleList;
    }

    public void setImpedanceSampleList(final IImmutableSampleList2D impedanceSampleList)
    {
        this.impedanceSampleList = impedanceSampleList;
    }

    public List<IImmutableSampleList2D> getTrendSampleLists()
    {
        return Collections.unmodifiableList(trendSampleLists);
    }

    public void setTrendSampleLists(final List<IImmutableSampleList2D> trendSampleLists)
    {
        this.trendSampleLists = new ArrayList<>(trendSampleLists);
    }

    public IEventList getEventList()
    {
        return eventList;
    }

    public void setEventList(final IEventList eventList)
    {
        this.eventList = eventList;
    }

    public IImmutableMeasurementSet getMeasurementMap()
    {
        return measurementMap;
    }

    public void setMeasurementMap(final IImmutableMeasurementSet measurementMap)
    {
        this.measurementMap = measurementMap;
    }
}
