package ch.schiller.fx.components.wavewidget.tool;

import java.util.ArrayList;
import java.util.List;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.RotateLeadsTool, written from its
// callers: when the rows show fewer leads than are available, the up and down buttons move the shown leads one lead
// back or on (cyclically) through the available leads.
public class RotateLeadsTool extends VBox implements IWaveDataWidgetTool
{
    private final List<ISignal> availableSignals = new ArrayList<>();
    private int rowCount;
    private int offset;
    private CurveGroupLayer curveGroup;
    private EventHandler<ActionEvent> onRotateUp;
    private EventHandler<ActionEvent> onRotateDown;

    public RotateLeadsTool()
    {
        Button up = new Button("\u25B2");
        up.setTooltip(new Tooltip(I18N.translate(RotateLeadsTool.class, "RotateLeadsTool.Up.Tooltip")));
        up.setOnAction(e -> {
            rotateUp();
            if (onRotateUp != null)
            {
                onRotateUp.handle(e);
            }
        });
        Button down = new Button("\u25BC");
        down.setTooltip(new Tooltip(I18N.translate(RotateLeadsTool.class, "RotateLeadsTool.Down.Tooltip")));
        down.setOnAction(e -> {
            rotateDown();
            if (onRotateDown != null)
            {
                onRotateDown.handle(e);
            }
        });
        up.setFocusTraversable(false);
        down.setFocusTraversable(false);
        getChildren().addAll(up, down);
        getStyleClass().addAll("sidebar-tool", "rotate-leads-tool");
    }

    @Override
    public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
    {
        IWaveDataWidgetTool.super.installOn(waveDataWidget, isDefaultTool);
        curveGroup = waveDataWidget.getCurveGroup();
    }

    protected void setCurveGroup(CurveGroupLayer curveGroup)
    {
        this.curveGroup = curveGroup;
    }

    public void setAvailableSignals(List<ISignal> signals)
    {
        availableSignals.clear();
        if (signals != null)
        {
            availableSignals.addAll(signals);
        }
        offset = 0;
    }

    public List<ISignal> getAvailableSignals()
    {
        return availableSignals;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    /** Rows shown at once; 0 shows all available leads. */
    public void setRowCount(int rowCount)
    {
        this.rowCount = rowCount;
    }

    public void setOnRotateUp(EventHandler<ActionEvent> handler)
    {
        onRotateUp = handler;
    }

    public void setOnRotateDown(EventHandler<ActionEvent> handler)
    {
        onRotateDown = handler;
    }

    public void rotateUp()
    {
        rotate(-1);
    }

    public void rotateDown()
    {
        rotate(1);
    }

    private void rotate(int direction)
    {
        int n = availableSignals.size();
        if (n == 0 || rowCount <= 0 || rowCount >= n)
        {
            return;
        }
        offset = Math.floorMod(offset + direction, n);
        List<ISignal> shown = new ArrayList<>();
        for (int i = 0; i < rowCount; i++)
        {
            shown.add(availableSignals.get((offset + i) % n));
        }
        if (curveGroup != null && curveGroup.getCurveLayerLayout() != null)
        {
            curveGroup.getCurveLayerLayout().setSignalList(shown);
        }
    }
}
