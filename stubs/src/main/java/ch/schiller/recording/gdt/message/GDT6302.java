package ch.schiller.recording.gdt.message;

import ch.schiller.ecg.pdms.model.ERecordingType;

import java.util.List;
import java.util.Map;

// Replacement for the missing library type ch.schiller.recording.gdt.message.GDT6302, written from its callers: GDT
// record 6302, the request of a new examination of a patient; field 8402 names the test.
public class GDT6302 extends GDTMessage
{
    /** The test idents of field 8402 and the recording each requests. */
    public enum ETestIdent
    {
        EKG01("EKG01", ERecordingType.RestingECG),
        RHYTHM01("RHY01", ERecordingType.RestingRhythm),
        ERGO01("ERGO01", ERecordingType.ExerciseECG),
        ERGOSPIRO01("SPIROERGO01", ERecordingType.ErgoSpirometry),
        LUFU01("LUFU01", ERecordingType.Spirometry),
        UNKNOWN("", ERecordingType.Unknown);

        private final String ident;
        private final ERecordingType recordingType;

        ETestIdent(String ident, ERecordingType recordingType)
        {
            this.ident = ident;
            this.recordingType = recordingType;
        }

        public String getIdent()
        {
            return ident;
        }

        public ERecordingType getRecordingType()
        {
            return recordingType;
        }

        public static ETestIdent fromIdent(String ident)
        {
            for (final ETestIdent value : values())
            {
                if (value != UNKNOWN && value.ident.equalsIgnoreCase(ident == null ? "" : ident.trim()))
                {
                    return value;
                }
            }
            return UNKNOWN;
        }

        public static ETestIdent fromRecordingType(ERecordingType recordingType)
        {
            for (final ETestIdent value : values())
            {
                if (value.recordingType == recordingType)
                {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }

    public GDT6302(String filePath, Map<String, List<String>> fields)
    {
        super(filePath, fields);
    }

    public ETestIdent getRecordingType()
    {
        return ETestIdent.fromIdent(getField(FIELD_TEST_IDENT));
    }
}
