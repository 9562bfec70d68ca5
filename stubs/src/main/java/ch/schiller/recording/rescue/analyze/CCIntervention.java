package ch.schiller.recording.rescue.analyze;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Replacement for the missing library type ch.schiller.recording.rescue.analyze.CCIntervention, written from its
// callers: the resuscitation cycles of a rescue recording and the spans of resuscitation.
public class CCIntervention
{
    private final List<ICCCycle> ccCycles;
    private final List<ResuscitationInterval> resuscitationIntervals;

    public CCIntervention()
    {
        this(Collections.emptyList(), Collections.emptyList());
    }

    public CCIntervention(List<? extends ICCCycle> ccCycles, List<ResuscitationInterval> resuscitationIntervals)
    {
        this.ccCycles = Collections.unmodifiableList(new ArrayList<>(ccCycles));
        this.resuscitationIntervals = Collections.unmodifiableList(new ArrayList<>(resuscitationIntervals));
    }

    public List<ICCCycle> getCCCycles()
    {
        return ccCycles;
    }

    public List<ResuscitationInterval> getResuscitationIntervals()
    {
        return resuscitationIntervals;
    }
}
