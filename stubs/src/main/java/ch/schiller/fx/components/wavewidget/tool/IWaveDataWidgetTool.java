package ch.schiller.fx.components.wavewidget.tool;

import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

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
}
