package ch.schiller.ecg.pdms.model.event.spirometry;

import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.event.spirometry.SpirometryRecordConfigEvent,
// written from its callers: the predicted-value normals, standard and ethnic correction (percent) of a spirometry
// recording.
public class SpirometryRecordConfigEvent extends Event
{
    private final ESpirometryNormals normals;
    private final ESpirometryStandard standard;
    private final short ethnicCorrection;

    public SpirometryRecordConfigEvent(final int timestamp, final ESpirometryNormals normals, final ESpirometryStandard standard,
                                       final short ethnicCorrection)
    {
        super(EEventType.SPIRO_RECORD_CONFIG, timestamp);
        this.normals = normals;
        this.standard = standard;
        this.ethnicCorrection = ethnicCorrection;
    }

    public ESpirometryNormals getNormals()
    {
        return normals;
    }

    public ESpirometryStandard getStandard()
    {
        return standard;
    }

    public short getEthnicCorrection()
    {
        return ethnicCorrection;
    }
}
