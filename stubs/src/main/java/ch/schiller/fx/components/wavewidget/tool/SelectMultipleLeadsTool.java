package ch.schiller.fx.components.wavewidget.tool;

import java.util.ArrayList;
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
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleGroup;

// Stand-in for the missing library type ch.schiller.fx.components.wavewidget.tool.SelectMultipleLeadsTool, written from
// its callers: chooses a fixed number of leads (one menu per position) from the lead configuration; the widget shows
// the chosen leads in that order.
public class SelectMultipleLeadsTool extends MenuButton implements IWaveDataWidgetTool
{
    private final int leadCount;
    private final ObjectProperty<ELeadConfiguration> leadConfiguration = new SimpleObjectProperty<>();
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final ObservableList<ISignal> selectedSignals = FXCollections.observableArrayList();
    private final List<ISignal> availableSignals = new ArrayList<>();
    private WaveDataWidget widget;

    public SelectMultipleLeadsTool(int leadCount)
    {
        this.leadCount = leadCount;
        setFocusTraversable(false);
        getStyleClass().addAll("sidebar-tool", "select-lead-tool");
        setText(I18N.translate(SelectMultipleLeadsTool.class, "SelectMultipleLeadsTool.Text"));
        for (int i = 0; i < leadCount; i++)
        {
            selectedSignals.add(ISignal.UNDEFINED);
        }
        leadConfiguration.addListener(e -> updateAvailableSignals());
        leadOrder.addListener(e -> updateAvailableSignals());
        selectedSignals.addListener((ListChangeListener<ISignal>) c -> {
            rebuildMenu();
            updateWidget();
        });
    }

    private void updateAvailableSignals()
    {
        availableSignals.clear();
        ELeadConfiguration config = leadConfiguration.get();
        if (config != null && config != ELeadConfiguration.UNDEFINED)
        {
            availableSignals.addAll(config.getSignals(leadOrder.get() == null ? ELeadOrder.STANDARD : leadOrder.get()));
        }
        rebuildMenu();
    }

    private void rebuildMenu()
    {
        getItems().clear();
        for (int i = 0; i < leadCount; i++)
        {
            final int position = i;
            Menu menu = new Menu(String.valueOf(i + 1) + ": " + name(selectedSignals.get(i)));
            ToggleGroup group = new ToggleGroup();
            for (ISignal signal : availableSignals)
            {
                RadioMenuItem item = new RadioMenuItem(signal.getDisplayName());
                item.setSelected(signal.equals(selectedSignals.get(i)));
                item.setOnAction(e -> setSelectedLead(position, signal));
                group.getToggles().add(item);
                menu.getItems().add(item);
            }
            getItems().add(menu);
        }
    }

    private static String name(ISignal signal)
    {
        return signal == null || signal == ISignal.UNDEFINED ? "-" : signal.getDisplayName();
    }

    private void updateWidget()
    {
        if (widget == null || widget.getCurveGroup().getCurveLayerLayout() == null)
        {
            return;
        }
        List<ISignal> shown = new ArrayList<>();
        for (ISignal signal : selectedSignals)
        {
            if (signal != null && signal != ISignal.UNDEFINED)
            {
                shown.add(signal);
            }
        }
        widget.getCurveGroup().getCurveLayerLayout().setSignalList(shown);
    }

    public void setSelectedLead(int position, ISignal signal)
    {
        selectedSignals.set(position, signal);
    }

    @Override
    public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
    {
        IWaveDataWidgetTool.super.installOn(waveDataWidget, isDefaultTool);
        widget = waveDataWidget;
        updateWidget();
    }

    public ObjectProperty<ELeadConfiguration> leadConfigurationProperty()
    {
        return leadConfiguration;
    }

    public ObjectProperty<ELeadOrder> leadOrderProperty()
    {
        return leadOrder;
    }

    public ObservableList<ISignal> getSelectedSignals()
    {
        return selectedSignals;
    }
}
