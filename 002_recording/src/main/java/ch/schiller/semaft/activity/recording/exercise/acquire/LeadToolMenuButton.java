/*
 * Offers a drop-down for choosing one ECG lead from the current lead configuration, or an
 * automatic choice that is represented by ISignal.UNDEFINED. Whenever leadConfig or leadOrder
 * changes, the menu is rebuilt: an "auto" entry first, then one entry per signal of the
 * configuration in that order. Choosing an entry writes its signal into selectedLead. The button
 * text and the disabled state of each entry follow selectedLead.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.ecg.ELeadOrder;
import ch.schiller.ecg.data.ISignal;

import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/**
 * A drop down button to select a lead or automatic selection.
 *
 */
public final class LeadToolMenuButton extends MenuButton {

    private final ObjectProperty<ELeadConfiguration> leadConfig = new SimpleObjectProperty<>(ELeadConfiguration.UNDEFINED);
    private final ObjectProperty<ELeadOrder> leadOrder = new SimpleObjectProperty<>(ELeadOrder.STANDARD);
    private final ObjectProperty<ISignal> selectedLead = new SimpleObjectProperty<>(ISignal.UNDEFINED);

    public LeadToolMenuButton() {

        setId("SelectLeadTool");
        getStyleClass().addAll("sidebar-tool", "select-lead-tool");
        setFocusTraversable(false);

        // The listeners fire only on a real change of value. The menu therefore stays empty until
        // leadConfig or leadOrder is first set to a value different from its initial one.
        leadConfig.addListener((observable, oldValue, newValue) -> {
            createMenuItems();
        });

        leadOrder.addListener((observable, oldValue, newValue) -> {
            createMenuItems();
        });

        textProperty().bind(Bindings.createStringBinding(() -> {
            return getDisplayName(selectedLead.get());
        }, selectedLead));
    }

    private void createMenuItems() {
        getItems().clear();
        // The automatic entry always comes first. Its signal is UNDEFINED, so choosing it resets
        // selectedLead to the automatic case.
        createMenuItem(ISignal.UNDEFINED);
        leadConfig.get().getSignals(leadOrder.get()).forEach(this::createMenuItem);
    }

    public ObjectProperty<ELeadConfiguration> leadConfigProperty() {
        return leadConfig;
    }

    public ObjectProperty<ELeadOrder> leadOrderProperty() {
        return leadOrder;
    }

    public ObjectProperty<ISignal> selectedLeadProperty() {
        return selectedLead;
    }

    private void createMenuItem(final ISignal signal) {
        final MenuItem menuItem = new MenuItem();
        // The signal of an entry is fixed, but the binding depends on leadOrder, so the label is
        // evaluated again when the order changes.
        menuItem.textProperty().bind(Bindings.createStringBinding(() -> {
            return getDisplayName(signal);
        }, leadOrder));

        menuItem.setOnAction(e -> selectedLead.set(signal));
        // The entry that matches the current selection is disabled. For example, after picking a
        // lead, that entry greys out and every other entry stays enabled.
        menuItem.disableProperty().bind(Bindings.createBooleanBinding(() -> {
            return Objects.equals(selectedLead.get(), signal);
        }, selectedLead));

        getItems().add(menuItem);
    }

    private String getDisplayName(final ISignal signal) {
        // Compared by identity, so only the UNDEFINED constant itself gets the translated "auto"
        // text.
        if (signal == ISignal.UNDEFINED) {
            return I18N.translate(LeadToolMenuButton.class, "SelectLeadTool.Auto.Text");
        } else {
            return signal.getDisplayName();
        }
    }
}
