package ch.schiller.ecg.pdms.stateguard;

import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.Recording;

import java.util.EnumSet;
import java.util.Set;

// Stand-in for the missing library type ch.schiller.ecg.pdms.stateguard.RecordingStateGuard, written from its callers:
// lets a recording change its state only along the allowed transitions.
public final class RecordingStateGuard
{
    private RecordingStateGuard()
    {
    }

    private static Set<ERecordingState> allowedFrom(final ERecordingState state)
    {
        if (state == null)
        {
            return EnumSet.allOf(ERecordingState.class);
        }
        switch (state)
        {
            case Stored:
            case Edited:
                return EnumSet.of(ERecordingState.Edited, ERecordingState.Validated, ERecordingState.Rejected);
            case Validated:
            case Revalidated:
                return EnumSet.of(ERecordingState.Edited, ERecordingState.Revalidated, ERecordingState.Rejected);
            case Rejected:
            default:
                return EnumSet.noneOf(ERecordingState.class);
        }
    }

    /**
     * Sets the new state on the recording.
     *
     * @throws IllegalStateException if the recording may not change from its state to the new one
     */
    public static void setNewState(final Recording recording, final ERecordingState newState)
    {
        if (recording.getRecordingState() != newState && !allowedFrom(recording.getRecordingState()).contains(newState))
        {
            throw new IllegalStateException("Recording state change from " + recording.getRecordingState() + " to " + newState + " is not allowed");
        }
        recording.setRecordingState(newState);
    }
}
