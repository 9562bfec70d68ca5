package ch.schiller.ecg.pdms.model;

import java.util.Locale;
import java.util.Map;

// Stand-in for the missing library type ch.schiller.ecg.pdms.model.IAcronymProvider, written from its callers:
// the interpretation acronyms (text blocks by id) of one document mime type.
public interface IAcronymProvider
{
    ETextblockDocumentMimeType getMimeType();

    String getDomainId();

    Map<Integer, String> getTextBlockMap(Locale locale);
}
