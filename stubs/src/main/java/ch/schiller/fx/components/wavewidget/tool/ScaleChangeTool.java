package ch.schiller.fx.components.wavewidget.tool;

import java.util.Comparator;

import ch.schiller.fx.components.wavewidget.ChartScaleChangeTool;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool, written from its
// callers: chooses the amplitude (mm/mV) and the speed (mm/s) the curves of a widget are drawn at.
public class ScaleChangeTool extends ChartScaleChangeTool<EWaveWidgetAmplitude, EWaveWidgetSpeed> implements IWaveDataWidgetTool
{
    private static final double DEFAULT_SPEED = 25;
    private static final double DEFAULT_AMPLITUDE = 10;

    public ScaleChangeTool()
    {
        super(Comparator.comparingDouble(EWaveWidgetAmplitude::getAmplitude), Comparator.comparingDouble(EWaveWidgetSpeed::getSpeed));
    }

    public ObservableList<EWaveWidgetAmplitude> getAmplitudes()
    {
        return getScale1Values();
    }

    public ObservableList<EWaveWidgetSpeed> getSpeeds()
    {
        return getScale2Values();
    }

    public ObjectProperty<EWaveWidgetAmplitude> selectedAmplitudeProperty()
    {
        return selectedScale1Property();
    }

    public ObjectProperty<EWaveWidgetSpeed> selectedSpeedProperty()
    {
        return selectedScale2Property();
    }

    public void increaseVerticalScale()
    {
        increaseScale1();
    }

    public void decreaseVerticalScale()
    {
        decreaseScale1();
    }

    /** The curves of the widget follow the selected speed and amplitude; with none selected, 25 mm/s and 10 mm/mV. */
    @Override
    public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
    {
        IWaveDataWidgetTool.super.installOn(waveDataWidget, isDefaultTool);
        waveDataWidget.getCurveGroup().mmPerSecondProperty().bind(Bindings.createDoubleBinding(() -> {
            EWaveWidgetSpeed speed = selectedSpeedProperty().get();
            return speed == null ? DEFAULT_SPEED : speed.getSpeed();
        }, selectedSpeedProperty()));
        waveDataWidget.getCurveGroup().mmPerYProperty().bind(Bindings.createDoubleBinding(() -> {
            EWaveWidgetAmplitude amplitude = selectedAmplitudeProperty().get();
            return amplitude == null ? DEFAULT_AMPLITUDE : amplitude.getAmplitude();
        }, selectedAmplitudeProperty()));
    }
}
