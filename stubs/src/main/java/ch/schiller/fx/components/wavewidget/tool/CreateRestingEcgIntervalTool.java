package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.I18N;
import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.CreateRestingEcgIntervalTool, written
// from its callers: marks a 10 second span of a rhythm recording and offers to make a resting ECG of it.
public class CreateRestingEcgIntervalTool extends IWaveDataWidgetTool.RangeTool
{
    public static final int RANGE_DURATION = 10_000;

    public CreateRestingEcgIntervalTool()
    {
        super("R", I18N.translate(CreateRestingEcgIntervalTool.class, "CreateRestingEcgIntervalTool.Tooltip.Text"), RANGE_DURATION);
        getStyleClass().add("create-resting-ecg-tool");
    }

    public void setCreateAction(EventHandler<ActionEvent> handler, ObservableBooleanValue disabled)
    {
        addAction(I18N.translate(CreateRestingEcgIntervalTool.class, "CreateRestingEcgIntervalTool.Create.Text"), handler, disabled);
    }
}
