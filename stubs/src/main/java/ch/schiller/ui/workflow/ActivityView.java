package ch.schiller.ui.workflow;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.services.messaging.IMessageListener;
import ch.schiller.services.messaging.IMessageService;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleMapProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.Region;
import javafx.util.StringConverter;

import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.ui.workflow.ActivityView, written from its callers.
// One screen of an activity: its node is built once by onCreate(); bindings, listeners and registered
// components made with the *WhenDisplayed methods apply only while the view is shown.
public abstract class ActivityView<N extends Region> extends ActivityViewBase
{
    private final Navigator navigator;
    private final ViewType viewType;
    private final StringProperty displayName = new SimpleStringProperty(this, "displayName");
    private final ObjectProperty<Node> graphic = new SimpleObjectProperty<>(this, "graphic");
    private final BooleanProperty selectable = new SimpleBooleanProperty(this, "selectable", true);
    private final BooleanProperty disable = new SimpleBooleanProperty(this, "disable");
    private final BooleanProperty readOnly = new SimpleBooleanProperty(this, "readOnly");
    private final ReadOnlyObjectWrapper<EActivityViewState> state = new ReadOnlyObjectWrapper<>(this, "activityViewState",
                                                                                               EActivityViewState.Created);
    private final Accelerators accelerators = new Accelerators();
    private final LifecycleComponentHelper helper = new LifecycleComponentHelper();
    private final List<IMessageListener<?>> messageListeners = new ArrayList<>();
    private N node;

    protected ActivityView(Navigator navigator, ViewType viewType, Node graphic)
    {
        this.navigator = navigator;
        this.viewType = viewType;
        this.graphic.set(graphic);
        this.displayName.set(viewType == null ? null : viewType.getDisplayName());
    }

    /**
     * Builds the node of this view; called once, on the first {@link #getNode()}.
     */
    protected abstract N onCreate();

    public N getNode()
    {
        if (node == null) {
            node = onCreate();
        }
        return node;
    }

    public Navigator getNavigator()
    {
        return navigator;
    }

    public ViewType getViewType()
    {
        return viewType;
    }

    public StringProperty displayNameProperty()
    {
        return displayName;
    }

    public ObjectProperty<Node> graphicProperty()
    {
        return graphic;
    }

    /**
     * False while the view may not be chosen in the activity bar.
     */
    public BooleanProperty selectableProperty()
    {
        return selectable;
    }

    public BooleanProperty disableProperty()
    {
        return disable;
    }

    public ReadOnlyObjectProperty<EActivityViewState> activityViewStateProperty()
    {
        return state.getReadOnlyProperty();
    }

    /**
     * True while the view shows its data without letting them be edited; views that edit honour it.
     */
    public BooleanProperty readOnlyProperty()
    {
        return readOnly;
    }

    public Accelerators getAccelerators()
    {
        return accelerators;
    }

    /**
     * The message listeners this view wants while it is shown.
     */
    public List<IMessageListener<?>> getMessageListeners()
    {
        return messageListeners;
    }

    public void register(ILifecycleComponent component)
    {
        helper.register(component);
    }

    public <T> void bindWhenDisplayed(Property<T> target, ObservableValue<? extends T> source)
    {
        helper.bindOnResume(target, source);
    }

    public <T> void bindBidirectionalWhenDisplayed(Property<T> target, Property<T> source)
    {
        helper.bindBidirectionalOnResume(target, source);
    }

    public <T> void bindBidirectionalWhenDisplayed(StringProperty target, Property<T> source, StringConverter<T> converter)
    {
        helper.bindBidirectionalOnResume(target, source, converter);
    }

    public <E> void bindContentWhenDisplayed(List<E> target, ObservableList<? extends E> source)
    {
        helper.bindContentOnResume(target, source);
    }

    public <E> void bindContentBidirectionalWhenDisplayed(ObservableList<E> target, ObservableList<E> source)
    {
        helper.bindContentBidirectionalOnResume(target, source);
    }

    public void addListenerWhenDisplayed(IMessageListener<?> listener)
    {
        messageListeners.add(listener);
    }

    @Override
    LifecycleComponentHelper lifecycleHelper()
    {
        return helper;
    }

    public void onStart()
    {
    }

    public void onResume()
    {
    }

    // the bindings made while displayed are released here: a view sets their targets after super.onPause()
    public void onPause()
    {
        helper.notifyPause();
    }

    public void onStop()
    {
    }

    public void onDestroy()
    {
    }

    final void performStart()
    {
        // the node exists before the view starts: onStart may set up its controls
        getNode();
        helper.notifyStart();
        onStart();
    }

    final void performRestart(boolean reset)
    {
        helper.notifyRestart(reset);
    }

    final void performResume()
    {
        getNode();
        helper.notifyResume();
        messageListeners.forEach(l -> callMessageService("addMessageListener", l));
        state.set(EActivityViewState.Running);
        onResume();
    }

    final void performPause()
    {
        if (state.get() == EActivityViewState.Running) {
            onPause();
            messageListeners.forEach(l -> callMessageService("removeMessageListener", l));
            state.set(EActivityViewState.Paused);
        }
    }

    final boolean performStop()
    {
        boolean canStop = helper.notifyStop();
        onStop();
        state.set(EActivityViewState.Stopped);
        return canStop;
    }

    final void performDestroy()
    {
        helper.notifyDestroy();
        onDestroy();
    }

    // The message service is registered in the application's service lookup. Without a service no messages arrive.
    private static void callMessageService(String method, IMessageListener<?> listener)
    {
        IMessageService service = ServiceLookup.lookup(IMessageService.class);
        if (service == null) {
            LoggerFactory.getLogger(ActivityView.class).warn("No message service for {}", listener);
        } else if ("addMessageListener".equals(method)) {
            service.addMessageListener(listener);
        } else {
            service.removeMessageListener(listener);
        }
    }

    /**
     * The key combinations of a view; a type of its own, so that views extending the raw ActivityView
     * still put typed entries.
     */
    public static final class Accelerators extends SimpleMapProperty<KeyCombination, Runnable>
    {
        Accelerators()
        {
            super(FXCollections.observableHashMap());
        }
    }
}
