/*
 * Provides a navigation button that returns to a given recorder activity so another trial can be
 * recorded. The button disables itself once the number of trials in the active phase reaches the
 * guideline's maximum. The caller fills the pre and post sample lists and sets the event list,
 * from which the guideline is derived.
 */
package ch.schiller.semaft.activity.recording.spirometry.review;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ecg.fileformat.spi.model.SpirometryData;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.recording.spiro.SpirometryUtils;
import ch.schiller.semaft.activity.recording.ERecorderActivities;
import ch.schiller.semaft.activity.recording.spirometry.analyze.SemaSpirometryModel;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.Navigator;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public final class AddTrialAction extends ActivityAction {

    public static final String KEY = "AddTrialAction";

    /**
     * Trials of the first phase; the caller keeps this list up to date, and the disabled binding
     * reacts to its size.
     */
    private final ObservableList<IImmutableSampleList2D> preSamples = FXCollections.observableArrayList();
    private final ObservableList<IImmutableSampleList2D> postSamples = FXCollections.observableArrayList();
    /**
     * Starts as the empty event list so the maxTrials binding has a guideline to query before any
     * events are set.
     */
    private final ObjectProperty<IEventList> events = new SimpleObjectProperty<>(EventListUtils.EMPTY_EVENTLIST);


    public AddTrialAction(final Navigator navigator, final SemaSpirometryModel dataModel,
                          final ERecorderActivities recorderActivity) {
        super(KEY, I18N.translate(AddTrialAction.class,
                KEY + ".Text"), ESchillerIcon.PLUS.createIconLabel());
        getStyleClass().add("navigation-action");
        // Clears the new-recording flag and locks the work item, then writes the model into a
        // fresh SpirometryData and loads it back before navigating.
        setEventHandler(e -> {
            dataModel.newRecordingProperty().set(false);
            dataModel.workitemStateLockedProperty().set(true);
            dataModel.fillModelWithSpirometryData(dataModel.fillSpirometryDataWithModel(new SpirometryData()));

            navigator.navigateToActivity(recorderActivity);
        });

        // Depends only on the events property, so it is recomputed when a new event list is set,
        // not when the contents of the current list change.
        IntegerBinding maxTrials = Bindings.createIntegerBinding(() ->
            SpirometryUtils.getGuideline(events.get()).getMaxTrials(), events);

        // With no post trials, the pre count is checked; once any post trial exists, only the post
        // count is. With a maximum of 8: 8 pre and 0 post disables the button, while 8 pre and 1
        // post enables it.
        disabledProperty().bind(
                Bindings.and(Bindings.isEmpty(postSamples), Bindings.size(preSamples).greaterThanOrEqualTo(maxTrials))
                        .or(Bindings.and(Bindings.isNotEmpty(postSamples), Bindings.size(postSamples).greaterThanOrEqualTo(maxTrials)))
        );
    }

    public ObservableList<IImmutableSampleList2D> getPreSamples() {
        return preSamples;
    }

    public ObservableList<IImmutableSampleList2D> getPostSamples() {
        return postSamples;
    }

    public ObjectProperty<IEventList> eventsProperty() {
        return events;
    }
}
