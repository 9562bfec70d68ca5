package ch.schiller.ui.workflow.lifecyclehelper;

import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.util.StringConverter;

// Replacement for the missing library type ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper,
// written from its callers. Holds bindings and listeners that apply only while the owner is resumed, and
// forwards the lifecycle steps to registered components.
public class LifecycleComponentHelper
{
    private final List<ILifecycleComponent> components = new ArrayList<>();
    private final List<Runnable> onResume = new ArrayList<>();
    private final List<Runnable> onPause = new ArrayList<>();
    private boolean resumed;

    public void register(ILifecycleComponent component)
    {
        if (component != null && !components.contains(component)) {
            components.add(component);
        }
    }

    public List<ILifecycleComponent> getComponents()
    {
        return components;
    }

    public boolean isResumed()
    {
        return resumed;
    }

    /**
     * Adds an action pair: the first runs on every resume, the second on every pause.
     */
    public void whileResumed(Runnable resume, Runnable pause)
    {
        onResume.add(resume);
        onPause.add(pause);
        if (resumed) {
            resume.run();
        }
    }

    public <T> void bindOnResume(Property<T> target, ObservableValue<? extends T> source)
    {
        whileResumed(() -> target.bind(source), target::unbind);
    }

    public <T> void bindOnResume(StringProperty target, ObservableValue<T> source, StringConverter<T> converter)
    {
        whileResumed(() -> target.bind(Bindings.createStringBinding(() -> converter.toString(source.getValue()), source)),
                     target::unbind);
    }

    public <T> void bindBidirectionalOnResume(Property<T> target, Property<T> source)
    {
        whileResumed(() -> target.bindBidirectional(source), () -> target.unbindBidirectional(source));
    }

    public <T> void bindBidirectionalOnResume(StringProperty target, Property<T> source, StringConverter<T> converter)
    {
        whileResumed(() -> target.bindBidirectional(source, converter), () -> target.unbindBidirectional(source));
    }

    public <E> void bindContentOnResume(List<E> target, ObservableList<? extends E> source)
    {
        whileResumed(() -> Bindings.bindContent(target, source), () -> Bindings.unbindContent(target, source));
    }

    // Like Bindings.bindContentBidirectional, but a replaced element (set) stays a replacement instead of a
    // removal and an addition, so that a table showing the list keeps the selection of its row.
    public <E> void bindContentBidirectionalOnResume(ObservableList<E> target, ObservableList<E> source)
    {
        final boolean[] copying = { false };
        final ListChangeListener<E> toTarget = change -> copyChanges(change, target, copying);
        final ListChangeListener<E> toSource = change -> copyChanges(change, source, copying);
        whileResumed(() -> {
            target.setAll(source);
            source.addListener(toTarget);
            target.addListener(toSource);
        }, () -> {
            source.removeListener(toTarget);
            target.removeListener(toSource);
        });
    }

    private static <E> void copyChanges(ListChangeListener.Change<? extends E> change, List<E> dest, boolean[] copying)
    {
        if (copying[0]) {
            return;
        }
        copying[0] = true;
        try {
            while (change.next()) {
                if (change.getRemovedSize() == 1 && change.getAddedSize() == 1) {
                    dest.set(change.getFrom(), change.getList().get(change.getFrom()));
                } else if (!change.wasUpdated()) {
                    dest.subList(change.getFrom(), change.wasPermutated() ? change.getTo() : change.getFrom() + change.getRemovedSize()).clear();
                    dest.addAll(change.getFrom(), change.getList().subList(change.getFrom(), change.getTo()));
                }
            }
        }
        finally {
            copying[0] = false;
        }
    }

    public <T> void addListenerOnResume(ObservableValue<T> observable, ChangeListener<? super T> listener)
    {
        whileResumed(() -> observable.addListener(listener), () -> observable.removeListener(listener));
    }

    public void notifyStart()
    {
        for (ILifecycleComponent c : new ArrayList<>(components)) {
            c.onStart();
        }
    }

    public void notifyRestart(boolean reset)
    {
        for (ILifecycleComponent c : new ArrayList<>(components)) {
            c.onRestart(reset);
        }
    }

    public void notifyResume()
    {
        if (!resumed) {
            resumed = true;
            for (Runnable r : new ArrayList<>(onResume)) {
                r.run();
            }
        }
        for (ILifecycleComponent c : new ArrayList<>(components)) {
            c.onResume();
        }
    }

    public void notifyPause()
    {
        for (ILifecycleComponent c : new ArrayList<>(components)) {
            c.onPause();
        }
        if (resumed) {
            resumed = false;
            for (Runnable r : new ArrayList<>(onPause)) {
                r.run();
            }
        }
    }

    /**
     * @return true if every component agrees to stop
     */
    public boolean notifyStop()
    {
        boolean canStop = true;
        for (ILifecycleComponent c : new ArrayList<>(components)) {
            canStop &= c.onStop();
        }
        return canStop;
    }

    public void notifyDestroy()
    {
        for (ILifecycleComponent c : new ArrayList<>(components)) {
            c.onDestroy();
        }
    }
}
