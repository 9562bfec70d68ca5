package ch.schiller.ui.workflow;

import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

// Part of the replacement for the missing library type ch.schiller.ui.workflow.ActivityView: the members of a view
// that keep their generic types when a view extends the raw ActivityView (members a raw type inherits from a
// non-generic superclass are not erased).
public abstract class ActivityViewBase
{
    abstract LifecycleComponentHelper lifecycleHelper();

    public <T> void addListenerWhenDisplayed(ObservableValue<T> observable, ChangeListener<? super T> listener)
    {
        lifecycleHelper().addListenerOnResume(observable, listener);
    }
}
