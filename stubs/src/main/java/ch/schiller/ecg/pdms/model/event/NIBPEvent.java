package ch.schiller.ecg.pdms.model.event;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.event.NIBPEvent, written from its callers:
// a non-invasive blood pressure reading (mmHg) during a recording.
public class NIBPEvent extends Event
{
    private final int systolic;
    private final int diastolic;

    public NIBPEvent(final EEventType type, final int timestamp, final int systolic, final int diastolic)
    {
        super(type, timestamp);
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    public int getSystolic()
    {
        return systolic;
    }

    public int getDiastolic()
    {
        return diastolic;
    }

    /** The mean arterial pressure, diastolic plus a third of the pulse pressure. */
    private int getMean()
    {
        return Math.round(diastolic + (systolic - diastolic) / 3f);
    }

    /** "systolic/diastolic", followed by the mean in brackets if asked for. */
    public String getBPDisplayString(final boolean withMean)
    {
        final String bp = systolic + "/" + diastolic;
        return withMean ? bp + " (" + getMean() + ")" : bp;
    }
}
