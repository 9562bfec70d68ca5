package ch.schiller.persistence.spi.criteria;

import java.time.ZonedDateTime;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.ComplexDateExpression, written from its callers:
// a point in time a date-time field is compared with.
public class ComplexDateExpression extends SimpleExpression<ZonedDateTime>
{
    public ComplexDateExpression(final ZonedDateTime dateTime)
    {
        super(dateTime);
    }
}
