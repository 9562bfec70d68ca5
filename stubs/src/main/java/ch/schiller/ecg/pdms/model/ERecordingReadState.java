package ch.schiller.ecg.pdms.model;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.ERecordingReadState, written from its callers.
public enum ERecordingReadState
{
    UNREAD((byte) 0), READ((byte) 1);

    private final byte value;

    ERecordingReadState(final byte value)
    {
        this.value = value;
    }

    public byte getByte()
    {
        return value;
    }
}
