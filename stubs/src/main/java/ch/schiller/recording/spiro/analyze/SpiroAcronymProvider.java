package ch.schiller.recording.spiro.analyze;

import ch.schiller.ecg.pdms.model.ETextblockDocumentMimeType;
import ch.schiller.ecg.pdms.model.IAcronymProvider;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

// Replacement for the missing library type ch.schiller.recording.spiro.analyze.SpiroAcronymProvider, written from its
// callers. The catalogue of spirometry interpretation statements offered in the interpretation editor. The maker's
// catalogue is not known; these are the plain statements of a spirometry report, in English for every locale.
public class SpiroAcronymProvider implements IAcronymProvider
{
    public static final String DOMAIN_ID = "SPIRO";

    private static final String[] STATEMENTS = {
        "Normal spirometry",
        "Obstructive ventilatory defect",
        "Restrictive pattern suspected, lung volumes advised",
        "Mixed obstructive and restrictive pattern",
        "Reduced mid-expiratory flows",
        "Significant bronchodilator response",
        "No significant bronchodilator response",
        "Test quality insufficient, interpret with caution"
    };

    public ETextblockDocumentMimeType getMimeType()
    {
        return Enum.valueOf(ETextblockDocumentMimeType.class, "SPIROMETRY");
    }

    public String getDomainId()
    {
        return DOMAIN_ID;
    }

    public Map<Integer, String> getTextBlockMap(Locale locale)
    {
        Map<Integer, String> map = new LinkedHashMap<>();
        for (int i = 0; i < STATEMENTS.length; i++) {
            map.put(i + 1, STATEMENTS[i]);
        }
        return map;
    }
}
