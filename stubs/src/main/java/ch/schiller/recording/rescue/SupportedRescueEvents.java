package ch.schiller.recording.rescue;

import ch.schiller.ecg.data.event.EEventType;

import java.util.Collections;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.rescue.SupportedRescueEvents, written from its
// callers: the event types a rescue recording can show, and those shown by default.
public final class SupportedRescueEvents
{
    public static final List<EEventType> SUPPORTED_EVENTS = Collections.unmodifiableList(List.of(EEventType.MANUAL,
            EEventType.MANUAL_NIBP, EEventType.DEVICE_NIBP, EEventType.AED_ANALYSIS, EEventType.AED_SHOCK_ADVISED,
            EEventType.AED_NO_SHOCK_ADVISED, EEventType.SHOCK, EEventType.CPR_START, EEventType.CPR_END, EEventType.DRUG,
            EEventType.LEAD_OFF));

    public static final List<EEventType> DEFAULT_EVENTS = Collections.unmodifiableList(List.of(EEventType.MANUAL,
            EEventType.AED_SHOCK_ADVISED, EEventType.AED_NO_SHOCK_ADVISED, EEventType.SHOCK, EEventType.CPR_START,
            EEventType.CPR_END, EEventType.DRUG));

    private SupportedRescueEvents()
    {
    }
}
