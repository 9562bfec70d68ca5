package ch.schiller.recording.exercise.acquire;

// Replacement for the missing library type ch.schiller.recording.exercise.acquire.EBikeModel, written from its callers:
// the bicycle ergometer models that can be configured.
public enum EBikeModel
{
    ErgoSana, ErgoLine, Unsupported
}
