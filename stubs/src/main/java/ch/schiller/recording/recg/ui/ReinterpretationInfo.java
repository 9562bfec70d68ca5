package ch.schiller.recording.recg.ui;

import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

// Replacement for the missing library type ch.schiller.recording.recg.ui.ReinterpretationInfo, written from its
// callers: a header note shown while a new interpretation of the resting ECG is recommended, with the reasons.
public class ReinterpretationInfo extends Label implements ILifecycleComponent
{
    private final IRestingEcgModel model;
    private final ListChangeListener<EReinterpretationReason> reasonsListener = change -> update();
    private final ChangeListener<Boolean> recommendedListener = (obs, oldValue, newValue) -> update();

    public ReinterpretationInfo(IRestingEcgModel model)
    {
        super("Reinterpretation recommended");
        this.model = model;
        getStyleClass().add("reinterpretation-info");
        managedProperty().bind(visibleProperty());
        setVisible(false);
    }

    @Override
    public void onResume()
    {
        model.getReinterpretationReasons().addListener(reasonsListener);
        model.isReinterpretationRecommended().addListener(recommendedListener);
        update();
    }

    @Override
    public void onPause()
    {
        model.getReinterpretationReasons().removeListener(reasonsListener);
        model.isReinterpretationRecommended().removeListener(recommendedListener);
    }

    private void update()
    {
        setVisible(model.isReinterpretationRecommended().get());
        setTooltip(new Tooltip(model.getReinterpretationReasons().stream().map(Enum::name).collect(Collectors.joining(", "))));
    }
}
