/*
 * Choice box offering the current serial port names plus an empty choice, kept bound both ways to
 * a string setting only between onResume and onPause. Each resume re-reads the port list before
 * binding.
 */
package ch.schiller.semaft.settings;

import ch.schiller.services.settings.StringSettingsProperty;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.util.Comparator;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.ChoiceBox;

import jssc.SerialPortList;

public final class ComPortSettingBox extends ChoiceBox<String> implements ILifecycleComponent {

    private final ObservableList<String> availableComPorts = FXCollections.<String>observableArrayList();
    private final StringSettingsProperty setting;

    public ComPortSettingBox(StringSettingsProperty setting) {
        this.setting = setting;
        setId(setting.getKeyName());
        // The sorted view puts the null entry first and orders the port names by String.compareTo;
        // the comparator lambda only ever sees non-null names.
        setItems(new SortedList<String>(availableComPorts, Comparator.nullsFirst((c1, c2) -> c1.compareTo(c2))));
        setMaxWidth(Integer.MAX_VALUE);
    }

    @Override
    public void onResume() {
        availableComPorts.setAll(SerialPortList.getPortNames());
        // The null entry lets the setting hold no port at all.
        availableComPorts.add(null);
        valueProperty().bindBidirectional(setting);
    }

    @Override
    public void onPause() {
        valueProperty().unbindBidirectional(setting);
    }
}
