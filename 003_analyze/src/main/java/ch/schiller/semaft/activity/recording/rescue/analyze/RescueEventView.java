/*
 * Shows the rescue recording's events in an EventListPane limited to the supported rescue events.
 * While displayed, the pane follows the model's editability, recording start time and the regional
 * time format. Double-clicking an event moves to the AED waveform view at that event's time.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.rescue.SupportedRescueEvents;
import ch.schiller.recording.ui.EventListPane;
import ch.schiller.semaft.recording.analyze.EventSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;
import ch.schiller.ui.workflow.ActivityView;
import ch.schiller.ui.workflow.Navigator;
import ch.schiller.ui.workflow.ViewType;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import javafx.scene.layout.Region;

public final class RescueEventView extends ActivityView {

    private final SemaRescueModel rescueModel;

    private final EventListPane eventListPane;

    public RescueEventView(final Navigator navigator, final SemaRescueModel rescueModel) {
        super(navigator, ERescueAnalyzeViews.EventView, ESchillerIcon.EVENT_VIEW.createIconLabel());
        this.rescueModel = rescueModel;

        this.eventListPane = new EventListPane(rescueModel, EventSettings.EVENT_VIEW_TABLE_LAYOUT, SupportedRescueEvents.SUPPORTED_EVENTS);
        // Double-clicks are routed to onDoubleClick, which returns Void to fit the callback type.
        this.eventListPane.setOnDoubleClick(this::onDoubleClick);
        register(this.eventListPane);

        bindWhenDisplayed(this.eventListPane.editableProperty(), rescueModel.editableBinding());
        bindWhenDisplayed(this.eventListPane.recordingStartTimeProperty(), rescueModel.recordingStartTimeProperty());
        bindWhenDisplayed(this.eventListPane.timeFormatProperty(), SemaRegionalSettings.TIME_FORMAT);
    }

    @Override
    protected Region onCreate() {
        return eventListPane;
    }

    /**
     * Looks up the state machine on each double-click and asks for the first navigable view
     * matching the AED waveform view.
     */
    private Void onDoubleClick(final Event event)
    {
        final StateMachine machine = ServiceLookup.lookup(StateMachine.class);
        final ViewType targetView = machine.findFirstNavigateableViewType(ERescueAnalyzeViews.AedWaveformView);
        // If no such view can be navigated to, nothing happens and the model's next start time
        // stays unchanged.
        if (targetView != null) {
            // The event time is stored on the model before navigating.
            rescueModel.setNextViewStartTime(event.getTimestamp());
            machine.getNavigator().navigateTo(targetView);
        }
        return null;
    }
}
