package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.AbstractAbsoluteDrawingLayer;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import javafx.beans.value.ObservableBooleanValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.IWaveDataWidgetTool, written from its
// callers: a tool of a wave data widget. The widget hands its mouse events to the active tool, or to its default tool
// when none is active.
public interface IWaveDataWidgetTool
{
    default void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
    {
        if (isDefaultTool)
        {
            waveDataWidget.defaultToolProperty().set(this);
        }
    }

    default void uninstallFrom(WaveDataWidget waveDataWidget)
    {
        if (waveDataWidget.activeToolProperty().get() == this)
        {
            waveDataWidget.activeToolProperty().set(null);
        }
    }

    /** A mouse event on the widget while this tool is active (or is the default tool). */
    default void handleMouseEvent(WaveDataWidget waveDataWidget, MouseEvent event)
    {
    }

    /** A sidebar toggle button that makes its tool the active tool of its widget while selected. */
    abstract class ToggleTool extends ToggleButton implements IWaveDataWidgetTool
    {
        private WaveDataWidget widget;

        protected ToggleTool(String text, String tooltip)
        {
            super(text);
            setFocusTraversable(false);
            setTooltip(new Tooltip(tooltip));
            getStyleClass().add("sidebar-tool");
            selectedProperty().addListener((o, a, selected) -> {
                if (widget == null)
                {
                    return;
                }
                if (selected)
                {
                    widget.activeToolProperty().set(this);
                }
                else if (widget.activeToolProperty().get() == this)
                {
                    widget.activeToolProperty().set(null);
                }
                onActiveChanged(selected);
            });
        }

        @Override
        public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
        {
            IWaveDataWidgetTool.super.installOn(waveDataWidget, isDefaultTool);
            widget = waveDataWidget;
            waveDataWidget.activeToolProperty().addListener((o, a, active) -> {
                if (active != this)
                {
                    setSelected(false);
                }
            });
        }

        protected WaveDataWidget getWidget()
        {
            return widget;
        }

        public void setActive(boolean active)
        {
            setSelected(active);
        }

        public boolean isActive()
        {
            return widget != null && (widget.activeToolProperty().get() == this
                || (widget.activeToolProperty().get() == null && widget.defaultToolProperty().get() == this));
        }

        /** Called when the tool becomes active or stops being active. */
        protected void onActiveChanged(boolean active)
        {
        }
    }

    /**
     * A tool marking a span of fixed length on the curves: while active, a press moves the span to the time under the
     * pointer, and a menu there offers the tool's actions on it.
     */
    abstract class RangeTool extends ToggleTool
    {
        private final int rangeDuration;
        private final ContextMenu menu = new ContextMenu();
        private final RangeLayer layer = new RangeLayer();
        private int startTime;

        protected RangeTool(String text, String tooltip, int rangeDuration)
        {
            super(text, tooltip);
            this.rangeDuration = rangeDuration;
        }

        /** Start of the span in ms from the first shown sample. */
        public int getStartTime()
        {
            return startTime;
        }

        public int getRangeDuration()
        {
            return rangeDuration;
        }

        /** Adds an action to the menu of the span; the expression disables it. */
        protected void addAction(String text, EventHandler<ActionEvent> handler, ObservableBooleanValue disabled)
        {
            MenuItem item = new MenuItem(text);
            item.setOnAction(handler);
            if (disabled != null)
            {
                item.disableProperty().bind(disabled);
            }
            menu.getItems().add(item);
        }

        @Override
        public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
        {
            super.installOn(waveDataWidget, isDefaultTool);
            waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.TOOL.getLayerZ(), layer);
        }

        @Override
        protected void onActiveChanged(boolean active)
        {
            layer.repaintAll();
            if (!active)
            {
                menu.hide();
            }
        }

        @Override
        public void handleMouseEvent(WaveDataWidget widget, MouseEvent event)
        {
            if (event.getEventType() != MouseEvent.MOUSE_PRESSED || widget.getCurveGroup().getCurveLayerLayout() == null)
            {
                return;
            }
            Integer time = widget.getCurveGroup().getCurveLayerLayout().getTimeForCoordinate(widget.toCanvas(event));
            if (time != null)
            {
                int shown = widget.getCurveGroup().getCurveLayerLayout().getDisplayedDuration();
                startTime = Math.max(0, Math.min(time, Math.max(0, shown - rangeDuration)));
                layer.repaintAll();
                menu.show(widget, event.getScreenX(), event.getScreenY());
            }
        }

        private final class RangeLayer extends AbstractAbsoluteDrawingLayer
        {
            @Override
            protected void drawLayer(IGraphicsContext graphics, Rect2D drawingRect)
            {
                WaveDataWidget widget = getWidget();
                if (widget == null || !isSelected())
                {
                    return;
                }
                graphics.setColor(Color.rgb(30, 144, 255, 0.2));
                for (IEcgCurveLayer curve : widget.getCurveLayers())
                {
                    if (curve instanceof AbstractEcgCurveLayer)
                    {
                        for (Rect2D r : ((AbstractEcgCurveLayer) curve).getSpanRects(startTime, startTime + rangeDuration))
                        {
                            graphics.fillRect(r.getMinX(), r.getMinY(), r.getWidth(), r.getHeight());
                        }
                    }
                }
            }
        }
    }
}
