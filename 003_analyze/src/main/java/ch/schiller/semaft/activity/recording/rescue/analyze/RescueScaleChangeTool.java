package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.fx.components.wavewidget.ChartScaleChangeTool;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.tool.ScaleChangeTool;
import ch.schiller.ui.settings.EImpedanceAmplitude;
import ch.schiller.ui.settings.EWaveWidgetAmplitude;
import ch.schiller.ui.settings.EWaveWidgetSpeed;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToggleGroup;

/**
 * The scale change tool for the rescue analyze view implements the additional selection of the
 * Impedance curve amplitude.
 */
public final class RescueScaleChangeTool extends ScaleChangeTool
{

    /**
     * Every change to this list rebuilds the whole menu.
     */
    private final ObservableList<EImpedanceAmplitude> impedanceAmplitudes = FXCollections.observableArrayList();
    /**
     * Starts at 12 mm/Ohm, which is also the value whose item is preselected when the menu is
     * built.
     */
    private final ObjectProperty<EImpedanceAmplitude> selectedImpedanceAmplitude = new SimpleObjectProperty<>(EImpedanceAmplitude._12_mm_per_ohm);

    public RescueScaleChangeTool()
    {
        impedanceAmplitudes.addListener((ListChangeListener<EImpedanceAmplitude>) change -> rebuildMenu());
    }

    public ObservableList<EImpedanceAmplitude> getImpedanceAmplitudes()
    {
        return impedanceAmplitudes;
    }

    public ObjectProperty<EImpedanceAmplitude> selectedImpedanceAmplitudeProperty()
    {
        return selectedImpedanceAmplitude;
    }

    /**
     * Sorts the list, then moves the selection one entry forward in comparator order. It stays put
     * at the last entry, or when the current value is not in the list. A sort that reorders the
     * list fires a change and rebuilds the menu.
     */
    public void increaseVerticalImpedanceScale()
    {
        impedanceAmplitudes.sort(new EImpedanceAmplitude.EImpedanceAmplitudeComparator());
        // select the next item
        for (int idx = 0; idx < impedanceAmplitudes.size(); idx++)
        {
            if (impedanceAmplitudes.get(idx) == selectedImpedanceAmplitude.get())
            {
                // go to the next entry if it exists
                if (idx + 1 < impedanceAmplitudes.size())
                {
                    selectedImpedanceAmplitude.set(impedanceAmplitudes.get(idx + 1));
                }
                break;
            }
        }
    }

    /**
     * Mirrors increaseVerticalImpedanceScale: moves one entry back and stays put at the first
     * entry or when the value is not in the list.
     */
    public void decreaseVerticalImpedanceScale()
    {
        impedanceAmplitudes.sort(new EImpedanceAmplitude.EImpedanceAmplitudeComparator());
        // select the previous item
        for (int idx = 0; idx < impedanceAmplitudes.size(); idx++)
        {
            if (impedanceAmplitudes.get(idx) == selectedImpedanceAmplitude.get())
            {
                // go to the previous entry if it exists
                if (idx > 0)
                {
                    selectedImpedanceAmplitude.set(impedanceAmplitudes.get(idx - 1));
                }
                break;
            }
        }
    }

    /**
     * Builds three groups in order (wave amplitude, impedance amplitude, speed), separated by
     * separators. Each group has its own ToggleGroup, so exactly one item per group can be
     * selected.
     */
    @Override
    protected void rebuildMenu()
    {
        getItems().clear();

        final ToggleGroup amplitudeGroup = new ToggleGroup();
        // add the toggle items for the wave widget amplitude selection
        for (EWaveWidgetAmplitude amplitude : getAmplitudes())
        {
            final ChartScaleChangeTool.ScaleItem newItem = new ChartScaleChangeTool.ScaleItem(amplitude, selectedScale1Property());
            getItems().add(newItem);
            amplitudeGroup.getToggles().add(newItem);
        }
        getItems().add(new SeparatorMenuItem());
        final ToggleGroup impedanceAmplitudeGroup = new ToggleGroup();
        // add the toggle items for the impedance amplitude selection
        for (EImpedanceAmplitude impedanceAmplitude : this.impedanceAmplitudes)
        {
            final ImpedanceAmplitudeItem newItem = new ImpedanceAmplitudeItem(impedanceAmplitude);
            getItems().add(newItem);
            impedanceAmplitudeGroup.getToggles().add(newItem);
        }
        getItems().add(new SeparatorMenuItem());
        final ToggleGroup speedGroup = new ToggleGroup();
        // add the toggle items for the wave widget speed selection
        for (EWaveWidgetSpeed speed : getSpeeds())
        {
            final ChartScaleChangeTool.ScaleItem newItem = new ChartScaleChangeTool.ScaleItem(speed, selectedScale2Property());
            getItems().add(newItem);
            speedGroup.getToggles().add(newItem);
        }
    }

    /**
     * Only a non-default install is allowed. The analog curve scales follow the selected speed and
     * amplitude, and a null selection gives 0.0.
     */
    @Override
    public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
    {
        if (isDefaultTool)
        {
            throw new IllegalArgumentException("This tool cannot be default tool");
        }
        // the the wave widget layer (for the analog curves)
        waveDataWidget.getCurveGroup().mmPerSecondProperty().bind(Bindings.createDoubleBinding(() -> {
            final EWaveWidgetSpeed speed = selectedSpeedProperty().get();
            return speed == null ? 0.0 : speed.getSpeed();
        }, selectedSpeedProperty()));
        waveDataWidget.getCurveGroup().mmPerYProperty().bind(Bindings.createDoubleBinding(() -> {
            final EWaveWidgetAmplitude amplitude = selectedAmplitudeProperty().get();
            return amplitude == null ? 0.0 : amplitude.getAmplitude();
        }, selectedAmplitudeProperty()));
    }

    /**
     * Impedance curves share the horizontal speed with the analog curves. Their vertical scale
     * comes from the impedance amplitude, and a null selection gives 0.0.
     */
    public void installOn(CurveGroupLayer impedanceCurveGroup)
    {
        // the the curve group for the Impedance curves
        // the horizontal scale is the same as for the analog curves
        impedanceCurveGroup.mmPerSecondProperty().bind(Bindings.createDoubleBinding(() -> {
            final EWaveWidgetSpeed speed = selectedSpeedProperty().get();
            return speed == null ? 0.0 : speed.getSpeed();
        }, selectedSpeedProperty()));
        // the vertical scale is taken from the impedance mmPerY property (12mm/Ohm is the default value)
        impedanceCurveGroup.mmPerYProperty().bind(Bindings.createDoubleBinding(() -> {
            final EImpedanceAmplitude amplitude = selectedImpedanceAmplitude.get();
            return amplitude == null ? 0.0 : amplitude.getAmplitude();
        }, selectedImpedanceAmplitude));
    }

    // ---------------------------------------------------
    // INNER CLASSES
    // ---------------------------------------------------

    /**
     * RadioMenuItem for the impedance curve amplitude selection.
     */
    protected class ImpedanceAmplitudeItem extends RadioMenuItem
    {

        private final ChangeListener<EImpedanceAmplitude> selectionListener;

        public ImpedanceAmplitudeItem(EImpedanceAmplitude impedanceAmplitude)
        {
            super(EnumTranslator.translate(impedanceAmplitude));

            setOnAction(event -> selectedImpedanceAmplitude.set(impedanceAmplitude));
            // select the proper item when the value from outside is set
            setSelected(impedanceAmplitude == selectedImpedanceAmplitude.get());
            // Keeps the radio state in sync when the selection changes outside the menu, e.g.
            // through the increase and decrease methods.
            selectionListener = (observable, oldValue, newValue) -> setSelected(impedanceAmplitude == newValue);
            selectedImpedanceAmplitude.addListener(new WeakChangeListener<>(selectionListener));
        }
    }

}
