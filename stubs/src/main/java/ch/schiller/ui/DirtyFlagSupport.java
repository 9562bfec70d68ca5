package ch.schiller.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javafx.beans.Observable;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.collections.ObservableList;

// Replacement for the missing library type ch.schiller.ui.DirtyFlagSupport, written from its callers.
// Remembers the values of the included properties and lists at the last reset(); the dirty flag is set
// while any of them differs from its remembered value.
public class DirtyFlagSupport
{
    private final Map<Object, Object> baseline = new LinkedHashMap<>();
    private final ReadOnlyBooleanWrapper dirty = new ReadOnlyBooleanWrapper(this, "dirty");

    /**
     * Watches a property or an observable list.
     */
    public <P extends Observable> P include(P observable)
    {
        baseline.put(observable, currentValue(observable));
        observable.addListener(o -> update());
        return observable;
    }

    /**
     * Takes the current values as the new baseline.
     */
    public void reset()
    {
        for (Map.Entry<Object, Object> e : baseline.entrySet()) {
            e.setValue(currentValue(e.getKey()));
        }
        dirty.set(false);
    }

    public boolean isPropertyDirty(Object propertyOrList)
    {
        return baseline.containsKey(propertyOrList)
                && !Objects.equals(baseline.get(propertyOrList), currentValue(propertyOrList));
    }

    public ReadOnlyBooleanProperty dirtyFlagProperty()
    {
        return dirty.getReadOnlyProperty();
    }

    public boolean isDirty()
    {
        return dirty.get();
    }

    private void update()
    {
        boolean d = false;
        for (Object key : baseline.keySet()) {
            d |= isPropertyDirty(key);
        }
        dirty.set(d);
    }

    private static Object currentValue(Object key)
    {
        if (key instanceof ObservableList) {
            return new ArrayList<>((ObservableList<?>) key);
        }
        return ((Property<?>) key).getValue();
    }
}
