package ch.schiller.ui.workflow.lifecyclehelper;

import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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

    public <E> void bindContentBidirectionalOnResume(ObservableList<E> target, ObservableList<E> source)
    {
        whileResumed(() -> Bindings.bindContentBidirectional(target, source),
                     () -> Bindings.unbindContentBidirectional(target, source));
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
