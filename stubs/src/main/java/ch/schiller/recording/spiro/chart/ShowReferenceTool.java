package ch.schiller.recording.spiro.chart;

import javafx.scene.control.ToggleButton;

// Replacement for the missing library type ch.schiller.recording.spiro.chart.ShowReferenceTool, written from its
// callers. Toggles the predicted values and lower limits in the spirometry charts.
public class ShowReferenceTool extends ToggleButton
{
    public ShowReferenceTool()
    {
        super("Pred");
        setId("ShowReferenceTool");
        getStyleClass().add("show-reference-tool");
    }
}
