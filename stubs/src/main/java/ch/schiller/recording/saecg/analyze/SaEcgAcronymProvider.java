package ch.schiller.recording.saecg.analyze;

import ch.schiller.ecg.pdms.model.ETextblockDocumentMimeType;
import ch.schiller.ecg.pdms.model.IAcronymProvider;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

// Replacement for the missing library type ch.schiller.recording.saecg.analyze.SaEcgAcronymProvider, written from its
// callers: the statements of a signal-averaged ECG on the late potential criteria (filtered QRS duration above 114 ms,
// RMS40 below 20 uV, LAS40 above 38 ms; two of three make late potentials present).
public class SaEcgAcronymProvider implements IAcronymProvider
{
    private static final Map<Integer, String> STATEMENTS = new LinkedHashMap<>();

    static
    {
        STATEMENTS.put(1, "Filtered QRS duration above 114 ms");
        STATEMENTS.put(2, "RMS of the last 40 ms of the QRS below 20 uV");
        STATEMENTS.put(3, "Low amplitude signal below 40 uV longer than 38 ms");
        STATEMENTS.put(4, "Late potentials present");
        STATEMENTS.put(5, "No late potentials");
    }

    @Override
    public ETextblockDocumentMimeType getMimeType()
    {
        return ETextblockDocumentMimeType.SAECG;
    }

    @Override
    public String getDomainId()
    {
        return "SAECG";
    }

    @Override
    public Map<Integer, String> getTextBlockMap(Locale locale)
    {
        return STATEMENTS;
    }
}
