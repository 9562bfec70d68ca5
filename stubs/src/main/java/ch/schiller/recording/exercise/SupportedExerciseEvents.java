package ch.schiller.recording.exercise;

import ch.schiller.ecg.data.event.EEventType;

import java.util.List;

// Replacement for the missing library type ch.schiller.recording.exercise.SupportedExerciseEvents, written from its
// callers: the event types an exercise recording shows, and those selected by default.
public final class SupportedExerciseEvents
{
    public static final List<EEventType> SUPPORTED_EVENTS = List.of(EEventType.MANUAL, EEventType.MANUAL_NIBP,
        EEventType.DEVICE_NIBP, EEventType.START_SUBRECORD, EEventType.END_RECORD);

    public static final List<EEventType> DEFAULT_EVENTS = List.of(EEventType.MANUAL, EEventType.MANUAL_NIBP,
        EEventType.DEVICE_NIBP);

    private SupportedExerciseEvents()
    {
    }
}
