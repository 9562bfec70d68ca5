package ch.schiller.utils;

import ch.schiller.ecg.pdms.model.Visit;

import java.time.ZonedDateTime;
import java.util.Comparator;

// Replacement for the missing library type ch.schiller.utils.DomainModelHelpers, written from its callers.
public final class DomainModelHelpers
{
    private DomainModelHelpers()
    {
    }

    /** Orders visits newest first by start time; visits without a start time come last. */
    public static final class VisitComparatorDesc implements Comparator<Visit>
    {
        private static final Comparator<ZonedDateTime> NEWEST_FIRST = Comparator.nullsLast(Comparator.<ZonedDateTime> reverseOrder());

        @Override
        public int compare(final Visit first, final Visit second)
        {
            return NEWEST_FIRST.compare(first.getStartTime(), second.getStartTime());
        }
    }
}
