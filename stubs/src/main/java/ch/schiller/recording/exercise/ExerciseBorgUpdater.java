package ch.schiller.recording.exercise;

import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.event.IMutableEventList;
import ch.schiller.ecg.data.event.StringEvent;
import ch.schiller.ecg.fileformat.spi.model.ExerciseStep;
import ch.schiller.recording.exercise.analyze.steptable.ExerciseStepTableRow;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.function.BiConsumer;

import javafx.beans.property.ObjectProperty;

// Replacement for the missing library type ch.schiller.recording.exercise.ExerciseBorgUpdater, written from its callers: puts
// the Borg rating entered for the stage starting at the given time into that stage, and replaces the stage's Borg event.
public class ExerciseBorgUpdater implements BiConsumer<Integer, Integer>
{
    /** The text of a Borg event starts with this. */
    public static final String BORG_PREFIX = "Borg ";

    private final ObjectProperty<IEventList> eventList;
    private final ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMap;

    public ExerciseBorgUpdater(ObjectProperty<IEventList> eventList, ObjectProperty<SortedMap<Integer, ExerciseStep>> stepMap)
    {
        this.eventList = eventList;
        this.stepMap = stepMap;
    }

    @Override
    public void accept(Integer stepStartTime, Integer borg)
    {
        if (stepMap.get() == null || stepStartTime == null)
        {
            return;
        }
        final SortedMap<Integer, ExerciseStep> steps = stepMap.get();
        final Integer next = steps.tailMap(stepStartTime + 1).isEmpty() ? null : steps.tailMap(stepStartTime + 1).firstKey();
        stepMap.set(ExerciseStepTableRow.withValue(steps, stepStartTime, ExerciseStepTableRow.EStepValue.BORG, EResolution.NONE, borg));
        if (eventList.get() == null)
        {
            return;
        }
        final IMutableEventList events = eventList.get().cloneMutable();
        final List<Event> old = new ArrayList<>();
        for (Event event : events)
        {
            if (event instanceof StringEvent && ((StringEvent) event).getText() != null && ((StringEvent) event).getText().startsWith(BORG_PREFIX)
                && event.getTimestamp() >= stepStartTime && (next == null || event.getTimestamp() < next))
            {
                old.add(event);
            }
        }
        events.removeAll(old);
        if (borg != null)
        {
            events.add(new StringEvent(EEventType.MANUAL, stepStartTime, BORG_PREFIX + borg));
        }
        eventList.set(events.cloneImmutable());
    }
}
