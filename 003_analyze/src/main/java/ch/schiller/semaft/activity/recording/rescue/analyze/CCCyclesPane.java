/*
 * Holds the state of an overview control for an intervention's compression cycles: the
 * intervention, the selected cycle, the recording start time and a derived total duration, with
 * drawing left to CCCyclesPaneSkin. The duration is a binding that sums every cycle's duration
 * whenever the intervention property gets a new value. The content shown is the control wrapped in
 * a scroll pane, and no header is supplied.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.recording.rescue.analyze.CCIntervention;
import ch.schiller.recording.rescue.analyze.ICCCycle;
import ch.schiller.ui.contentheader.IContentHeaderNode;

import java.time.ZonedDateTime;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Control;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Skin;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/**
 * Control to display multiple {@link ICCCycle} instances in an overview.
 */
public class CCCyclesPane extends Control implements IContentHeaderNode {

    /**
     * Exposed only as read-only through durationProperty, and bound in the constructor, so it is
     * never set directly.
     */
    private final IntegerProperty duration;
    private final ObjectProperty<ZonedDateTime> recordingStartTime;
    private final ObjectProperty<ICCCycle> selectedCCCycle;
    private final ObjectProperty<CCIntervention> ccIntervention;

    public CCCyclesPane() {
        this.duration = new SimpleIntegerProperty(0);
        this.recordingStartTime = new SimpleObjectProperty<>();
        this.selectedCCCycle = new SimpleObjectProperty<>();
        // Starts with a new CCIntervention rather than null, because getTotalDuration reads its
        // cycles as soon as the binding is evaluated.
        this.ccIntervention = new SimpleObjectProperty<>(new CCIntervention());

        // The only dependency is the property itself, so the total is recomputed when a different
        // intervention is set, not when cycles change inside the current one.
        this.duration.bind(Bindings.createIntegerBinding(this::getTotalDuration, ccIntervention));

        getStyleClass().setAll("cc-cycles-pane");
    }

    @Override
    public HBox getHeader() {
        return null;
    }

    @Override
    public Region getContent() {
        // Fitting to width and height stretches the control to fill the viewport.
        ScrollPane scrollPane = new ScrollPane(this);
        scrollPane.setFitToWidth(true);
        scrollPane.setFitToHeight(true);

        return scrollPane;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new CCCyclesPaneSkin(this);
    }

    protected ReadOnlyIntegerProperty durationProperty() {
        return this.duration;
    }
    public ObjectProperty<ICCCycle> selectedCCCycleProperty() {
        return this.selectedCCCycle;
    }
    public ObjectProperty<ZonedDateTime> recordingStartTimeProperty() { return this.recordingStartTime; }
    public ObjectProperty<CCIntervention> ccInterventionProperty() {
        return this.ccIntervention;
    }

    private int getTotalDuration() {
        int duration = 0;
        // For example, cycles of 20000 and 15000 sum to 35000, and an intervention with no cycles
        // gives 0.
        for (ICCCycle cycle : this.ccIntervention.get().getCCCycles()) {
            duration += cycle.getDuration();
        }

        return duration;
    }
}
