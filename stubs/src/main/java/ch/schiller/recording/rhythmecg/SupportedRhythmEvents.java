package ch.schiller.recording.rhythmecg;

import ch.schiller.ecg.data.event.EEventType;

import java.util.Collections;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.rhythmecg.SupportedRhythmEvents, written from its
// callers: the event types a rhythm ECG can show, and those shown by default.
public final class SupportedRhythmEvents
{
    public static final List<EEventType> SUPPORTED_EVENTS = Collections.unmodifiableList(List.of(EEventType.MANUAL,
            EEventType.MANUAL_NIBP, EEventType.DEVICE_NIBP, EEventType.ARRHYTHMIA, EEventType.LEAD_OFF, EEventType.PACEMAKER));

    public static final List<EEventType> DEFAULT_EVENTS = Collections.unmodifiableList(List.of(EEventType.MANUAL,
            EEventType.MANUAL_NIBP, EEventType.DEVICE_NIBP, EEventType.ARRHYTHMIA));

    private SupportedRhythmEvents()
    {
    }
}
