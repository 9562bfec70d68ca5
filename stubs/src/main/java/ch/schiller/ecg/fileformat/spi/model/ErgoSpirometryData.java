package ch.schiller.ecg.fileformat.spi.model;

import ch.schiller.ecg.pdms.model.ERecordingType;

// Stand-in for the missing library type ch.schiller.ecg.fileformat.spi.model.ErgoSpirometryData,
// written from its callers: an exercise ECG recorded together with the breath gases; the gas
// values are among its trends.
public class ErgoSpirometryData extends ExerciseEcgData
{
    private static final long serialVersionUID = 1L;
    private static final ERecordingType TYPE = ERecordingType.valueOf("ErgoSpirometry");

    public ErgoSpirometryData()
    {
    }

    @Override
    public ERecordingType getRecordingType()
    {
        return TYPE;
    }
}
