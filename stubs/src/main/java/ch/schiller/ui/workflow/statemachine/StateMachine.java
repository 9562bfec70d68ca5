package ch.schiller.ui.workflow.statemachine;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.services.IShutdown;

import ch.schiller.ui.workflow.Activity;
import ch.schiller.ui.workflow.ActivityType;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.WorkflowDataModel;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.ui.workflow.statemachine.StateMachine, written from
// its callers. Starts the initial activity and moves between the activities along the registered
// transitions: the activity left is paused and stopped (it may veto), the one entered gets its data model
// (created once by the registered IWorkflowDataModelFactory), the transition's converter hands the data
// over, and it is started and resumed. Navigating back follows the history back to the last initial
// activity; an activity entered by a restarting transition (a move to another recording) takes the place
// of the one left there.
public class StateMachine
{
    private static final Logger LOG = LoggerFactory.getLogger(StateMachine.class);

    private final Map<ActivityType, Map<ActivityType, Transition>> transitions = new HashMap<>();
    private final Map<ActivityType, Activity<? extends WorkflowDataModel>> activities = new LinkedHashMap<>();
    private final ReadOnlyObjectWrapper<Activity<? extends WorkflowDataModel>> currentActivity = new ReadOnlyObjectWrapper<>(
            this, "currentActivity");
    private final ObjectProperty<ActivityType> initialActivityType = new SimpleObjectProperty<>(this, "initialActivityType");
    private final Deque<ActivityType> history = new ArrayDeque<>();
    private final Set<ActivityType> allowedActivities = new HashSet<>();
    private final Navigator navigator = new StateMachineNavigator();
    private boolean navigating;
    private Runnable asked;

    public StateMachine(Set<Transition> allowedTransitions)
    {
        for (Transition t : allowedTransitions) {
            transitions.computeIfAbsent(t.getFrom(), k -> new HashMap<>()).putIfAbsent(t.getTo(), t);
        }
    }

    /**
     * Takes the activities and enters the initial one.
     */
    public void start(ActivityType initialActivity, List<Activity<? extends WorkflowDataModel>> newActivities)
    {
        activities.clear();
        history.clear();
        for (Activity<? extends WorkflowDataModel> a : newActivities) {
            activities.put(a.getActivityType(), a);
        }
        enter(null, initialActivity, null);
    }

    /**
     * Stops the current activity and destroys all activities.
     *
     * @return false if the current activity vetoed the stop (a navigation asked meanwhile then runs)
     */
    public boolean stop()
    {
        Activity<? extends WorkflowDataModel> current = currentActivity.get();
        if (current != null) {
            navigating = true;
            try {
                if (!leave(current)) {
                    return false;
                }
            } finally {
                navigating = false;
                asked = null;
            }
        }
        for (Activity<? extends WorkflowDataModel> a : activities.values()) {
            if (a.isCreated()) {
                a.performDestroy();
            }
        }
        currentActivity.set(null);
        activities.clear();
        history.clear();
        return true;
    }

    public Navigator getNavigator()
    {
        return navigator;
    }

    public ReadOnlyObjectProperty<Activity<? extends WorkflowDataModel>> currentActivityProperty()
    {
        return currentActivity.getReadOnlyProperty();
    }

    /**
     * The last initial activity entered; the recorders return there when done.
     */
    public ObjectProperty<ActivityType> initialActivityTypeProperty()
    {
        return initialActivityType;
    }

    public List<Activity<? extends WorkflowDataModel>> getActivities()
    {
        return List.copyOf(activities.values());
    }

    /**
     * Limits navigation to the given activities; none given lifts the limit.
     */
    public void setAllowedActivities(ActivityType... types)
    {
        allowedActivities.clear();
        allowedActivities.addAll(Arrays.asList(types));
    }

    public Set<ActivityType> getAllowedActivities()
    {
        return Collections.unmodifiableSet(allowedActivities);
    }

    /**
     * @return the first of the given view types that the current activity has and that may be shown, or null
     */
    public ViewType findFirstNavigateableViewType(ViewType... viewTypes)
    {
        for (ViewType type : viewTypes) {
            if (findView(type) != null) {
                return type;
            }
        }
        return null;
    }

    private ActivityView<?> findView(ViewType type)
    {
        Activity<? extends WorkflowDataModel> current = currentActivity.get();
        if (current == null) {
            return null;
        }
        for (ActivityView<?> view : current.getActivityViews()) {
            if (view.getViewType() == type && view.selectableProperty().get() && !view.disableProperty().get()) {
                return view;
            }
        }
        return null;
    }

    private boolean navigate(ActivityType target, boolean back)
    {
        if (navigating) {
            // the newest one asked meanwhile follows if the running navigation or stop keeps the activity (its stop declined)
            LOG.info("Navigation to {} asked while another navigation or a stop is running: it follows if that one keeps the activity", target);
            asked = () -> navigate(target, back);
            return false;
        }
        Activity<? extends WorkflowDataModel> current = currentActivity.get();
        if (!allowedActivities.isEmpty() && !allowedActivities.contains(target)) {
            // a session limited to some activities (a command-line start) ends where it leaves them, as the exit ends one
            LOG.info("Navigation to {} leaves the allowed activities: shutting down", target);
            if (stop()) {
                ServiceLookup.lookup(IShutdown.class).shutdown(true);
            }
            return false;
        }
        Transition transition = null;
        if (current != null) {
            Map<ActivityType, Transition> from = transitions.get(current.getActivityType());
            transition = from == null ? null : from.get(target);
            if (transition == null) {
                LOG.warn("No transition from {} to {}", current.getActivityType(), target);
                return false;
            }
        }
        navigating = true;
        try {
            if (current != null && !leave(current)) {
                return false;
            }
            if (!enter(current, target, transition)) {
                return false;
            }
            if (back) {
                history.poll();
            } else if (current != null && !(target instanceof InitialActivityType) && !transition.isRestartTarget()) {
                history.push(current.getActivityType());
            }
            return true;
        } finally {
            navigating = false;
            asked = null;
        }
    }

    /**
     * Pauses and stops the current activity while a navigation or stop runs; if it declines the stop it resumes, and
     * the newest navigation asked meanwhile runs then.
     *
     * @return false if the activity declined the stop
     */
    private boolean leave(Activity<? extends WorkflowDataModel> current)
    {
        current.performPause();
        if (current.performStop()) {
            return true;
        }
        current.performResume();
        navigating = false;
        final Runnable next = asked;
        asked = null;
        if (next != null) {
            next.run();
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean enter(Activity<? extends WorkflowDataModel> source, ActivityType type, Transition transition)
    {
        Activity<? extends WorkflowDataModel> target = activities.get(type);
        if (target == null) {
            LOG.error("No activity registered for {}", type);
            return false;
        }
        boolean wasCreated = target.isCreated();
        if (!wasCreated) {
            target.performCreate(lookupFactory().createDataModel(type), navigator);
        }
        if (transition != null) {
            // an activity entered from itself keeps its model: the converter reads from it (its caller resets it)
            if (transition.isResetTarget() && target.getDataModel() != null && target != source) {
                target.getDataModel().reset();
            }
            IActivityModelConverter converter = transition.getConverter();
            if (converter != null) {
                converter.convert(source.getDataModel(), target.getDataModel());
            }
        }
        if (wasCreated) {
            target.performRestart(transition != null && transition.isRestartTarget());
        }
        if (type instanceof InitialActivityType) {
            initialActivityType.set(type);
            history.clear();
        }
        // the activity is current while it starts and resumes: its parts look it up there
        currentActivity.set(target);
        target.performStart();
        target.performResume();
        return true;
    }

    private static IWorkflowDataModelFactory lookupFactory()
    {
        IWorkflowDataModelFactory factory = ServiceLookup.lookup(IWorkflowDataModelFactory.class);
        if (factory == null) {
            throw new IllegalStateException("No workflow data model factory registered");
        }
        return factory;
    }

    private final class StateMachineNavigator implements Navigator
    {
        @Override
        public boolean navigateToActivity(ActivityType type)
        {
            return navigate(type, false);
        }

        @Override
        public boolean navigateBack()
        {
            ActivityType previous = history.peek();
            if (previous == null) {
                previous = initialActivityType.get();
            }
            if (previous == null) {
                return false;
            }
            return navigate(previous, true);
        }

        @Override
        public boolean navigateTo(ViewType viewType)
        {
            ActivityView<?> view = findView(viewType);
            if (view == null) {
                return false;
            }
            currentActivity.get().activateView(view);
            return true;
        }
    }
}
