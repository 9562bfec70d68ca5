package ch.schiller.recording.recg.analyze;

import ch.schiller.ecg.pdms.model.ETextblockDocumentMimeType;
import ch.schiller.ecg.pdms.model.IAcronymProvider;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

// Replacement for the missing library type ch.schiller.recording.recg.analyze.RecgAcronymProvider, written from its callers:
// the interpretation statements of the resting ECG. The statements come from the native interpretation library; its stand-in has none, so the map is empty.
public class RecgAcronymProvider implements IAcronymProvider
{
    @Override
    public ETextblockDocumentMimeType getMimeType()
    {
        return ETextblockDocumentMimeType.RECG;
    }

    @Override
    public String getDomainId()
    {
        return "ETM";
    }

    @Override
    public Map<Integer, String> getTextBlockMap(Locale locale)
    {
        return Collections.emptyMap();
    }
}
