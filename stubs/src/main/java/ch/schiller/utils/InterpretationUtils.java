package ch.schiller.utils;

import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.ecg.pdms.model.Recording;
import ch.schiller.ecg.pdms.model.TextBlockRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

// Replacement for the missing library type ch.schiller.utils.InterpretationUtils, written from its callers.
public final class InterpretationUtils
{
    private InterpretationUtils()
    {
    }

    /** True if both interpretations hold the same statements (acronyms of their text blocks, in order). */
    public static boolean hasSameAcronyms(final Interpretation first, final Interpretation second)
    {
        return acronyms(first).equals(acronyms(second));
    }

    /**
     * The text of the newest interpretation of the recording, as its editor shows it; null when it has none or it is
     * blank, or when only a validated one is to be taken and it is not validated.
     */
    public static String getNewestText(final Recording recording, final boolean onlyValidated)
    {
        final Interpretation newest = recording == null ? null : recording.getLatestInterpretation();
        final String text = newest == null || newest.getDocument() == null ? null : newest.getDocument().getText();
        return text == null || text.isBlank() || onlyValidated && !Objects.equals(newest.getValidated(), (byte) 1) ? null : text;
    }

    private static List<String> acronyms(final Interpretation interpretation)
    {
        final List<String> acronyms = new ArrayList<>();
        if (interpretation != null && interpretation.getDocument() != null && interpretation.getDocument().getTextBlockRefs() != null)
        {
            for (final TextBlockRef ref : interpretation.getDocument().getTextBlockRefs())
            {
                acronyms.add(ref.getDomainId() + ":" + Objects.toString(ref.getAcronymId()));
            }
        }
        return acronyms;
    }
}
