package ch.schiller.fx.components.wavewidget.tool;

import java.util.List;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleGroup;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.SelectSingleLeadTool, written from its
// callers: a menu of the leads of the lead configuration (in the lead order); the chosen lead is the one the widget
// shows.
public class SelectSingleLeadTool extends MenuButton implements IWaveDataWidgetTool
{
    private final ObjectProperty<ELeadConfiguration> leadConfiguration = new SimpleObjectProperty<>();
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final ObservableList<ISignal> availableSignals = FXCollections.observableArrayList();
    private final ObjectProperty<ISignal> selectedSignal = new SimpleObjectProperty<>();
    private WaveDataWidget widget;

    public SelectSingleLeadTool()
    {
        setFocusTraversable(false);
        getStyleClass().addAll("sidebar-tool", "select-lead-tool");
        setText(I18N.translate(SelectSingleLeadTool.class, "SelectSingleLeadTool.Text"));
        leadConfiguration.addListener(e -> updateAvailableSignals());
        leadOrder.addListener(e -> updateAvailableSignals());
        availableSignals.addListener((ListChangeListener<ISignal>) c -> {
            rebuildMenu();
            if (!availableSignals.isEmpty() && !availableSignals.contains(selectedSignal.get()) && !selectedSignal.isBound())
            {
                selectedSignal.set(availableSignals.get(0));
            }
        });
        selectedSignal.addListener((o, a, b) -> {
            if (b != null)
            {
                setText(b.getDisplayName());
                updateSignalInWidget(b);
            }
        });
    }

    private void updateAvailableSignals()
    {
        ELeadConfiguration config = leadConfiguration.get();
        if (config != null && config != ELeadConfiguration.UNDEFINED)
        {
            availableSignals.setAll(config.getSignals(leadOrder.get() == null ? ELeadOrder.STANDARD : leadOrder.get()));
        }
    }

    private void rebuildMenu()
    {
        getItems().clear();
        ToggleGroup group = new ToggleGroup();
        for (ISignal signal : availableSignals)
        {
            RadioMenuItem item = new RadioMenuItem(signal.getDisplayName());
            item.setSelected(signal.equals(selectedSignal.get()));
            item.setOnAction(e -> selectedSignal.set(signal));
            group.getToggles().add(item);
            getItems().add(item);
        }
    }

    @Override
    public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
    {
        IWaveDataWidgetTool.super.installOn(waveDataWidget, isDefaultTool);
        widget = waveDataWidget;
        if (selectedSignal.get() != null)
        {
            updateSignalInWidget(selectedSignal.get());
        }
    }

    /** Shows the chosen lead in the widget. */
    protected void updateSignalInWidget(ISignal newSignal)
    {
        if (widget != null && widget.getCurveGroup().getCurveLayerLayout() != null)
        {
            widget.getCurveGroup().getCurveLayerLayout().setSignalList(List.of(newSignal));
        }
    }

    public ObjectProperty<ELeadConfiguration> leadConfigurationProperty()
    {
        return leadConfiguration;
    }

    public ObjectProperty<ELeadOrder> leadOrderProperty()
    {
        return leadOrder;
    }

    public ObservableList<ISignal> getAvailableSignals()
    {
        return availableSignals;
    }

    public ObjectProperty<ISignal> selectedSignalProperty()
    {
        return selectedSignal;
    }

    public ISignal getSelectedSignal()
    {
        return selectedSignal.get();
    }
}
