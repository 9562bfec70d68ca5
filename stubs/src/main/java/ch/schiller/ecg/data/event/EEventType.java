package ch.schiller.ecg.data.event;

import java.util.Optional;

// Stand-in for the missing library type ch.schiller.ecg.data.event.EEventType, written from its
// callers: the kinds of events in a recording. A type may name the type it is listed after
// (its predecessor) in the event settings.
public enum EEventType
{
    START_RECORD(null),
    END_RECORD(null),
    START_SUBRECORD(null),
    END_SUBRECORD(null),
    MANUAL(null),
    MANUAL_NIBP(null),
    DEVICE_NIBP(MANUAL_NIBP),
    STEP_CHANGE(null),
    PHASE_CHANGE(null),
    ARRHYTHMIA(null),
    ST_MAX(null),
    HR_MAX(null),
    LEAD_OFF(null),
    PACEMAKER(null),
    AED_ANALYSIS(null),
    AED_SHOCK_ADVISED(AED_ANALYSIS),
    AED_NO_SHOCK_ADVISED(AED_ANALYSIS),
    SHOCK(null),
    CPR_START(null),
    CPR_END(CPR_START),
    DRUG(null),
    SPIRO_RECORD_CONFIG(null),
    SPIRO_GUIDELINE(null),
    SPIRO_SMOKING(null),
    SPIRO_CALIBRATION(null);

    private final EEventType predecessor;

    EEventType(final EEventType predecessor)
    {
        this.predecessor = predecessor;
    }

    public Optional<EEventType> getPredecessor()
    {
        return Optional.ofNullable(predecessor);
    }
}
