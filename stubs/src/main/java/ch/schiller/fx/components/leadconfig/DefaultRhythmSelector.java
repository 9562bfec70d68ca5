package ch.schiller.fx.components.leadconfig;

import java.util.LinkedHashMap;
import java.util.Map;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.ISignal;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.GridPane;

// Stand-in for the missing library type ch.schiller.fx.components.leadconfig.DefaultRhythmSelector, written from its
// callers: one row per lead configuration to choose the lead of a rhythm strip; edits a DefaultLeadConfig.
public class DefaultRhythmSelector extends GridPane
{
    private final Map<ELeadConfiguration, ComboBox<ISignal>> boxes = new LinkedHashMap<>();
    private EECGSignal defaultLead;

    public DefaultRhythmSelector(ObservableList<ELeadConfiguration> leadConfigurations)
    {
        setHgap(10);
        setVgap(5);
        getStyleClass().add("default-rhythm-selector");
        int row = 0;
        for (ELeadConfiguration config : leadConfigurations)
        {
            ComboBox<ISignal> box = new ComboBox<>();
            box.getItems().setAll(config.getSignals(ELeadOrder.STANDARD));
            box.setCellFactory(v -> new SignalCell());
            box.setButtonCell(new SignalCell());
            boxes.put(config, box);
            add(new Label(EnumTranslator.translate(config)), 0, row);
            add(box, 1, row++);
        }
    }

    /** Shows the leads of the stored configuration. */
    public void setSettingValue(DefaultLeadConfig value)
    {
        defaultLead = value == null ? null : value.getDefaultLead();
        for (Map.Entry<ELeadConfiguration, ComboBox<ISignal>> e : boxes.entrySet())
        {
            e.getValue().setValue(value == null ? null : value.getSignalForLeadConfig(e.getKey(), ELeadOrder.STANDARD));
        }
    }

    /** A configuration with the chosen leads. */
    public DefaultLeadConfig getSettingValue()
    {
        DefaultLeadConfig config = new DefaultLeadConfig();
        config.setDefaultLead(defaultLead);
        for (Map.Entry<ELeadConfiguration, ComboBox<ISignal>> e : boxes.entrySet())
        {
            ISignal lead = e.getValue().getValue();
            if (lead instanceof EECGSignal)
            {
                config.setLead(e.getKey(), (EECGSignal) lead);
            }
        }
        return config;
    }

    private static final class SignalCell extends ListCell<ISignal>
    {
        @Override
        protected void updateItem(ISignal item, boolean empty)
        {
            super.updateItem(item, empty);
            setText(empty || item == null ? null : item.getDisplayName());
        }
    }
}
