package ch.schiller.recording.spiro;

// Replacement for the missing library type ch.schiller.recording.spiro.ESpirometryDataType, written from its callers.
// Which trials are shown: before, after the bronchodilator, or both.
public enum ESpirometryDataType
{
    Pre,
    Post,
    PrePost
}
