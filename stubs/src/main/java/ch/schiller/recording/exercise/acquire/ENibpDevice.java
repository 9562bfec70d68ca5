package ch.schiller.recording.exercise.acquire;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.ENibpDevice, written from its callers:
// where exercise blood pressure comes from (none, the ergometer itself, or a separate BP200plus).
public enum ENibpDevice
{
    None, ErgoDevice, BP200plus
}
