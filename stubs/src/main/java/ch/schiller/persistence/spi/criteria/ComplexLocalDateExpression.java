package ch.schiller.persistence.spi.criteria;

import java.time.LocalDate;

// Stand-in for the missing library type ch.schiller.persistence.spi.criteria.ComplexLocalDateExpression, written from its callers:
// a calendar date a date field is compared with.
public class ComplexLocalDateExpression extends SimpleExpression<LocalDate>
{
    public ComplexLocalDateExpression(final LocalDate date)
    {
        super(date);
    }
}
