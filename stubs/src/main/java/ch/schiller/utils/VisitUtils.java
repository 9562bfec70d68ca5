package ch.schiller.utils;

import ch.schiller.ecg.pdms.model.Visit;

// Replacement for the missing library type ch.schiller.utils.VisitUtils, written from its callers.
public final class VisitUtils
{
    private VisitUtils()
    {
    }

    /**
     * Copies every value of the imported visit that is valid (not null and not the invalid text) onto the stored visit,
     * which is returned; the database id, patient, recordings and data source stay as stored.
     */
    public static Visit mergeValidFields(final Visit stored, final Visit imported, final String invalidText)
    {
        return PatientUtils.merge(stored, imported, invalidText);
    }
}
