package ch.schiller.ui;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.Property;

// Replacement for the missing library type ch.schiller.ui.IDirtySupport, written from its callers.
// A model that knows whether it was changed since it was loaded, and can undo the changes.
public interface IDirtySupport
{
    BooleanExpression dirtyBinding();

    boolean isDirty(Property<?> property);

    void revertChanges();

    default boolean isDirty()
    {
        return dirtyBinding().get();
    }
}
