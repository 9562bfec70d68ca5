package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.time.ZonedDateTime;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.RestingRhythmEcgData,
// written from its callers: a rhythm ECG (long rhythm, trends, events); later edits of the events
// are kept by their time.
public class RestingRhythmEcgData extends RecordingData
{
    private static final long serialVersionUID = 1L;
    private static final ERecordingType TYPE = ERecordingType.valueOf("RestingRhythm");

    private IImmutableSampleList2D rhythmSampleList;
    private List<IImmutableSampleList2D> trendSampleLists = new ArrayList<>();
    private IEventList eventList;
    private SortedMap<ZonedDateTime, IEventList> eventListMap = new TreeMap<>();

    public RestingRhythmEcgData()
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

    public List<IImmutableSampleList2D> getTrendSampleLists()
    {
        return Collections.unmodifiableList(trendSampleLists);
    }

    public void setTrendSampleLists(final List<IImmutableSampleList2D> trendSampleLists)
    {
        this.trendSampleLists = new ArrayList<>(trendSampleLists);
    }

    /** The events as recorded. */
    public IEventList getEventList()
    {
        return eventList;
    }

    public void setEventList(final IEventList eventList)
    {
        this.eventList = eventList;
    }

    /** The edited event lists by the time of the edit. */
    public SortedMap<ZonedDateTime, IEventList> getEventListMap()
    {
        return Collections.unmodifiableSortedMap(eventListMap);
    }

    public void setEventListMap(final SortedMap<ZonedDateTime, IEventList> eventListMap)
    {
        this.eventListMap = new TreeMap<>(eventListMap);
    }

    /** The latest edited events, else the recorded ones. */
    public IEventList getLatestEventList()
    {
        return eventListMap.isEmpty() ? eventList : eventListMap.get(eventListMap.lastKey());
    }
}
