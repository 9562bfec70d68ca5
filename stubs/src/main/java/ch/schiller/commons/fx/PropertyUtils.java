package ch.schiller.commons.fx;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;

import java.util.function.Consumer;

// Replacement for the missing library type ch.schiller.commons.fx.PropertyUtils, written from its callers: copies of
// properties changed on other threads that follow them on the JavaFX application thread, so the UI may bind to them.
public final class PropertyUtils
{
    private PropertyUtils()
    {
    }

    private static <T> void follow(final ObservableValue<T> source, final Consumer<T> setter)
    {
        setter.accept(source.getValue());
        source.addListener((obs, oldValue, newValue) ->
        {
            if (Platform.isFxApplicationThread())
            {
                setter.accept(newValue);
            }
            else
            {
                Platform.runLater(() -> setter.accept(source.getValue()));
            }
        });
    }

    public static ReadOnlyBooleanProperty toFxThreadProperty(final ReadOnlyBooleanProperty source)
    {
        final ReadOnlyBooleanWrapper copy = new ReadOnlyBooleanWrapper(source.getBean(), source.getName());
        follow(source, value -> copy.set(Boolean.TRUE.equals(value)));
        return copy.getReadOnlyProperty();
    }

    public static ReadOnlyIntegerProperty toFxThreadProperty(final ReadOnlyIntegerProperty source)
    {
        final ReadOnlyIntegerWrapper copy = new ReadOnlyIntegerWrapper(source.getBean(), source.getName());
        follow(source, value -> copy.set(value == null ? 0 : value.intValue()));
        return copy.getReadOnlyProperty();
    }

    public static ReadOnlyStringProperty toFxThreadProperty(final ReadOnlyStringProperty source)
    {
        final ReadOnlyStringWrapper copy = new ReadOnlyStringWrapper(source.getBean(), source.getName());
        follow(source, copy::set);
        return copy.getReadOnlyProperty();
    }

    public static <T> ReadOnlyObjectProperty<T> toFxThreadProperty(final ObservableValue<T> source)
    {
        final ReadOnlyObjectWrapper<T> copy = new ReadOnlyObjectWrapper<>();
        follow(source, copy::set);
        return copy.getReadOnlyProperty();
    }
}
