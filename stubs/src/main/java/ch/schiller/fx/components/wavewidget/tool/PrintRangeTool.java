package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.commons.I18N;
import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.PrintRangeTool, written from its
// callers: marks a 10 second span on the curves and offers to print it or to make a PDF of it.
public class PrintRangeTool extends IWaveDataWidgetTool.RangeTool
{
    public static final int RANGE_DURATION = 10_000;

    public PrintRangeTool()
    {
        super("\u2399", I18N.translate(PrintRangeTool.class, "PrintRangeTool.Tooltip.Text"), RANGE_DURATION);
        getStyleClass().add("print-range-tool");
    }

    public void setPrintAction(EventHandler<ActionEvent> handler, ObservableBooleanValue disabled)
    {
        addAction(I18N.translate(PrintRangeTool.class, "PrintRangeTool.Print.Text"), handler, disabled);
    }

    public void setPdfAction(EventHandler<ActionEvent> handler, ObservableBooleanValue disabled)
    {
        addAction(I18N.translate(PrintRangeTool.class, "PrintRangeTool.Pdf.Text"), handler, disabled);
    }
}
