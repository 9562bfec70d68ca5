package ch.schiller.ecg.pdms.model.event.spirometry;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.event.spirometry.SpirometryGuidelineEvent, written
// from its callers: the guideline a spirometry recording was made with.
public class SpirometryGuidelineEvent extends Event
{
    private final ESpirometryGuideline guideline;

    public SpirometryGuidelineEvent(final int timestamp, final ESpirometryGuideline guideline)
    {
        super(EEventType.SPIRO_GUIDELINE, timestamp);
        this.guideline = guideline;
    }

    public ESpirometryGuideline getGuideline()
    {
        return guideline;
    }
}
