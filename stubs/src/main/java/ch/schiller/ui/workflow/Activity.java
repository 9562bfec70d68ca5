package ch.schiller.ui.workflow;

import ch.schiller.fx.components.configurableaction.ActivityConfig;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.ui.workflow.lifecyclehelper.LifecycleComponentHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.KeyCombination;

// Replacement for the missing library type ch.schiller.ui.workflow.Activity, written from its callers.
// A screen of the workflow with its data model, views, actions and info node. The state machine drives
// its lifecycle: create, start, resume, pause, stop (which may be vetoed), restart and destroy.
public abstract class Activity<T extends WorkflowDataModel>
{
    protected final ObservableList<ActivityAction> activityActions = FXCollections.observableArrayList();
    protected final ObservableList<ActivityView> activityViews = FXCollections.observableArrayList();
    protected final ObjectProperty<Node> infoNode = new SimpleObjectProperty<>(this, "infoNode");

    private final Node graphic;
    private final ActivityType activityType;
    private final ObjectProperty<T> dataModel = new SimpleObjectProperty<>(this, "dataModel");
    private final ObjectProperty<Navigator> navigator = new SimpleObjectProperty<>(this, "navigator");
    private final ReadOnlyObjectWrapper<ActivityView<?>> currentView = new ReadOnlyObjectWrapper<>(this, "currentView");
    private final ObservableMap<KeyCombination, Runnable> accelerators = FXCollections.observableHashMap();
    private final LifecycleComponentHelper helper = new LifecycleComponentHelper();
    private final LifecycleComponentHelper startBindings = new LifecycleComponentHelper();
    private final Map<KeyCombination, Runnable> installedAccelerators = new HashMap<>();
    private final ChangeListener<Scene> sceneListener = (o, oldScene, newScene) -> moveAccelerators(oldScene, newScene);
    private EActivityState activityState = EActivityState.DESTROYED;
    private boolean created;

    protected Activity(Node graphic, ActivityType activityType)
    {
        this.graphic = graphic;
        this.activityType = activityType;
    }

    /**
     * @return the layout setting of the activity bar, or null where the activity has none
     */
    public XMLSettingsProperty<ActivityConfig> getActivityBarLayoutSetting()
    {
        return null;
    }

    /**
     * @return the layout setting of the navigation bar, or null where the activity has none
     */
    public XMLSettingsProperty<ActivityConfig> getNavigationBarLayoutSetting()
    {
        return null;
    }

    public Node getGraphic()
    {
        return graphic;
    }

    public ActivityType getActivityType()
    {
        return activityType;
    }

    public ObjectProperty<T> dataModelProperty()
    {
        return dataModel;
    }

    public T getDataModel()
    {
        return dataModel.get();
    }

    public ObjectProperty<Navigator> navigatorProperty()
    {
        return navigator;
    }

    public Navigator getNavigator()
    {
        return navigator.get();
    }

    public ObservableList<ActivityAction> getActivityActions()
    {
        return activityActions;
    }

    public ObservableList<ActivityView> getActivityViews()
    {
        return activityViews;
    }

    public ObjectProperty<Node> infoNodeProperty()
    {
        return infoNode;
    }

    public ReadOnlyObjectProperty<ActivityView<?>> currentViewProperty()
    {
        return currentView.getReadOnlyProperty();
    }

    public ActivityView<?> getCurrentView()
    {
        return currentView.get();
    }

    public ObservableMap<KeyCombination, Runnable> getAccelerators()
    {
        return accelerators;
    }

    public EActivityState getActivityState()
    {
        return activityState;
    }

    public boolean isCreated()
    {
        return created;
    }

    public void register(ILifecycleComponent component)
    {
        helper.register(component);
    }

    public <V> void bindWhenDisplayed(Property<V> target, ObservableValue<? extends V> source)
    {
        helper.bindOnResume(target, source);
    }

    public <V> void bindBidirectionalWhenDisplayed(Property<V> target, Property<V> source)
    {
        helper.bindBidirectionalOnResume(target, source);
    }

    public <E> void bindContentWhenDisplayed(List<E> target, ObservableList<? extends E> source)
    {
        helper.bindContentOnResume(target, source);
    }

    /**
     * Binds for the time the activity is started, from start to stop.
     */
    public <V> void bindWhenStarted(Property<V> target, ObservableValue<? extends V> source)
    {
        startBindings.bindOnResume(target, source);
    }

    /**
     * Binds both ways for the time the activity is started, from start to stop.
     */
    public <V> void bindBidirectionalWhenStarted(Property<V> target, Property<V> source)
    {
        startBindings.bindBidirectionalOnResume(target, source);
    }

    public <V> void addListenerWhenDisplayed(ObservableValue<V> observable, ChangeListener<? super V> listener)
    {
        helper.addListenerOnResume(observable, listener);
    }

    /**
     * Shows the given view of this activity, pausing the one shown before.
     */
    public void activateView(ActivityView<?> view)
    {
        if (view == null || view == currentView.get() || !activityViews.contains(view)) {
            return;
        }
        boolean running = activityState == EActivityState.RUNNING;
        ActivityView<?> old = currentView.get();
        if (running && old != null) {
            uninstallAccelerators(old);
            old.performPause();
        }
        currentView.set(view);
        if (running) {
            view.performResume();
            installAccelerators(view);
        }
    }

    protected void onCreate(T dataModel, Navigator navigator)
    {
        this.dataModel.set(dataModel);
        this.navigator.set(navigator);
    }

    protected void onStart()
    {
    }

    protected void onRestart(boolean reset)
    {
    }

    protected void onResume()
    {
    }

    protected void onPause()
    {
    }

    /**
     * @return false to stay in this activity
     */
    protected boolean onStop()
    {
        return true;
    }

    protected void onDestroy()
    {
    }

    // ---- driven by the state machine ----

    @SuppressWarnings("unchecked")
    public final void performCreate(WorkflowDataModel model, Navigator nav)
    {
        dataModel.set((T) model);
        navigator.set(nav);
        onCreate((T) model, nav);
        created = true;
        activityState = EActivityState.CREATED;
    }

    public final void performStart()
    {
        helper.notifyStart();
        for (ActivityView view : activityViews) {
            view.performStart();
        }
        startBindings.notifyResume();
        onStart();
        activityState = EActivityState.STARTED;
    }

    public final void performRestart(boolean reset)
    {
        helper.notifyRestart(reset);
        for (ActivityView view : activityViews) {
            view.performRestart(reset);
        }
        onRestart(reset);
    }

    public final void performResume()
    {
        if (currentView.get() == null || !activityViews.contains(currentView.get())) {
            currentView.set(firstSelectableView());
        }
        activityState = EActivityState.RUNNING;
        // the activity's own resume runs first: the bindings made for the displayed time take over after it
        onResume();
        helper.notifyResume();
        ActivityView<?> view = currentView.get();
        if (view != null) {
            view.performResume();
            installAccelerators(view);
        }
    }

    public final void performPause()
    {
        ActivityView<?> view = currentView.get();
        if (view != null) {
            uninstallAccelerators(view);
            view.performPause();
        }
        onPause();
        helper.notifyPause();
        activityState = EActivityState.PAUSED;
    }

    /**
     * @return false if the activity or one of its parts vetoes the stop
     */
    public final boolean performStop()
    {
        if (!onStop()) {
            return false;
        }
        boolean canStop = helper.notifyStop();
        for (ActivityView view : activityViews) {
            canStop &= view.performStop();
        }
        if (canStop) {
            startBindings.notifyPause();
            activityState = EActivityState.STOPPED;
        }
        return canStop;
    }

    public final void performDestroy()
    {
        for (ActivityView view : activityViews) {
            view.performDestroy();
        }
        helper.notifyDestroy();
        onDestroy();
        activityState = EActivityState.DESTROYED;
    }

    private ActivityView<?> firstSelectableView()
    {
        for (ActivityView view : activityViews) {
            if (view.selectableProperty().get() && !view.disableProperty().get()) {
                return view;
            }
        }
        return activityViews.isEmpty() ? null : activityViews.get(0);
    }

    private void installAccelerators(ActivityView<?> view)
    {
        installedAccelerators.clear();
        installedAccelerators.putAll(accelerators);
        installedAccelerators.putAll(view.getAccelerators());
        Node node = view.getNode();
        node.sceneProperty().addListener(sceneListener);
        moveAccelerators(null, node.getScene());
    }

    private void uninstallAccelerators(ActivityView<?> view)
    {
        Node node = view.getNode();
        node.sceneProperty().removeListener(sceneListener);
        moveAccelerators(node.getScene(), null);
        installedAccelerators.clear();
    }

    private void moveAccelerators(Scene from, Scene to)
    {
        if (from != null) {
            installedAccelerators.forEach((key, action) -> from.getAccelerators().remove(key, action));
        }
        if (to != null) {
            to.getAccelerators().putAll(installedAccelerators);
        }
    }
}
