package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.SpirometryData, written
// from its callers: a spirometry: for each step (pre/post FVC, SVC, MVV) its trials, each a flow
// curve with its measurements, and the events (settings, calibration, smoking).
public class SpirometryData extends RecordingData
{
    private static final long serialVersionUID = 1L;
    private static final ERecordingType TYPE = ERecordingType.valueOf("Spirometry");

    // the steps in the order of their types (pre FVC first), the same on every run
    private Map<ESpirometryStepType, SpirometryStep> stepMap = new TreeMap<>();
    private IEventList eventList = EventListUtils.EMPTY_EVENTLIST;

    public SpirometryData()
    {
    }

    @Override
    public ERecordingType getRecordingType()
    {
        return TYPE;
    }

    public Map<ESpirometryStepType, SpirometryStep> getStepMap()
    {
        return Collections.unmodifiableMap(stepMap);
    }

    public void setStepMap(final Map<ESpirometryStepType, SpirometryStep> stepMap)
    {
        this.stepMap = new TreeMap<>(stepMap);
    }

    public IEventList getEventList()
    {
        return eventList;
    }

    public void setEventList(final IEventList eventList)
    {
        this.eventList = eventList;
    }

    /** The trials of one step: their curves and measurements, by trial index. */
    public static final class SpirometryStep implements Serializable
    {
        private static final long serialVersionUID = 1L;

        private final ArrayList<IImmutableSampleList2D> sampleLists;
        private final ArrayList<IImmutableMeasurementSet> measurementSets;

        public SpirometryStep(final List<? extends IImmutableSampleList2D> sampleLists,
                              final List<? extends IImmutableMeasurementSet> measurementSets)
        {
            this.sampleLists = new ArrayList<>(sampleLists);
            this.measurementSets = new ArrayList<>(measurementSets);
        }

        public List<IImmutableSampleList2D> getSampleLists()
        {
            return Collections.unmodifiableList(sampleLists);
        }

        public List<IImmutableMeasurementSet> getMeasurementSets()
        {
            return Collections.unmodifiableList(measurementSets);
        }

        public int getTrialCount()
        {
            return Math.max(sampleLists.size(), measurementSets.size());
        }
    }
}
