package ch.schiller.commons.fx;

import javafx.beans.binding.StringBinding;

// Replacement for the missing library type ch.schiller.commons.fx.StringConstant, written from its callers: an
// observable string that never changes.
public final class StringConstant extends StringBinding
{
    private final String value;

    private StringConstant(final String value)
    {
        this.value = value;
    }

    public static StringConstant of(final String value)
    {
        return new StringConstant(value);
    }

    @Override
    protected String computeValue()
    {
        return value;
    }
}
