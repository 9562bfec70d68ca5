/*
 * Settings page base with two controls: a text area for manual event entries and a selector that
 * moves event types between an available list and a selected list. Subclasses supply both settings
 * and the full collection of event types. The selector is created in createSettingsPageNode, so
 * onDisplay, which fills it, needs that call to have run first. Each display reloads both lists
 * from the stored setting and hides every type that is a predecessor of another type.
 */
package ch.schiller.semaft.settings;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.fx.components.ElementConfiguratorPane;
import ch.schiller.services.settings.StringListSettingsProperty;
import ch.schiller.services.settings.XMLSettingsProperty;
import ch.schiller.settings.AbstractSettingsPage;
import ch.schiller.settings.SettingPaneBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.collections.ListChangeListener;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public abstract class EventSettingsPage extends AbstractSettingsPage {

    private ElementConfiguratorPane<EEventType> configurator;

    public EventSettingsPage() {
        super(I18N.translate(EventSettingsPage.class, "settings.events.title"), null);
    }

    protected abstract StringListSettingsProperty getManualEventsSetting();

    protected abstract XMLSettingsProperty<EventTypesSetting> getEventTypesSetting();

    protected abstract Collection<EEventType> getAllEventTypes();

    @Override
    protected final Node createSettingsPageNode() {
        SettingPaneBuilder builder = new SemaFTSettingPaneBuilder(lockedProperty());
        addManualEventsSetting(builder);
        addSelectedEventsSetting(builder);

        return builder.build();
    }

    private void addManualEventsSetting(SettingPaneBuilder builder) {
        StringListSettingsProperty setting = getManualEventsSetting();

        TextArea textArea = builder.createTextArea(setting);

        textArea.getStyleClass().add("event-settings-page-textarea");

        GridPane.setHgrow(textArea, Priority.ALWAYS);
        GridPane.setVgrow(textArea, Priority.ALWAYS);

        Node elevateNode = builder.createElevateNode(setting);

        GridPane.setValignment(elevateNode, VPos.TOP);

        builder.setCssStyleClassForComponents("title-text-label")
                .addNodes(builder.createLabel(setting.getDisplayName()))
                .setCssStyleClassForComponents(null)
                .addNodes(textArea, elevateNode)
                .setCssStyleClassForComponents("info-text-label").addInfoTextNode(I18N.translate(EventSettingsPage.class, "settings.events.manual.hint"))
                .addSeparator();
    }

    private void addSelectedEventsSetting(SettingPaneBuilder builder) {
        XMLSettingsProperty<EventTypesSetting> setting = getEventTypesSetting();

        configurator = new ElementConfiguratorPane<>(
                element -> EnumTranslator.translate(element));

        configurator.orderableProperty().set(false);
        configurator.disableProperty().bind(lockedProperty());
        // The selected list is sorted by translated name rather than by enum order.
        configurator.setSelectedListComparator((el1, el2)
                -> EnumTranslator.translate(el1).compareTo(EnumTranslator.translate(el2)));

        // Every change stores a fresh EventTypesSetting; the setAll in onDisplay fires this too,
        // so the stored value is rewritten without the predecessor types removed there.
        configurator.getSelectedElements().addListener((ListChangeListener<EEventType>) change -> {
            EventTypesSetting modifiedSetting = new EventTypesSetting();

            modifiedSetting.setEnumTypes(configurator.getSelectedElements());

            setting.set(modifiedSetting);
        });

        Node elevateNode = builder.createElevateNode(setting);

        GridPane.setValignment(elevateNode, VPos.TOP);

        builder.setCssStyleClassForComponents("title-text-label")
                .addNodes(builder.createLabel(setting.getDisplayName()))
                .setCssStyleClassForComponents(null)
                .addNodes(configurator, elevateNode)
                .setCssStyleClassForComponents("info-text-label").addInfoTextNode(I18N.translate(EventSettingsPage.class, "settings.events.types.hint"));

        GridPane.setHgrow(configurator, Priority.ALWAYS);
        GridPane.setVgrow(configurator, Priority.ALWAYS);
    }

    @Override
    public void onDisplay() {
        super.onDisplay();

        // A mutable copy, because types are removed from it below.
        List<EEventType> availableEventTypes = new ArrayList<>(getAllEventTypes());
        // getEnumTypes builds a new EnumSet on each call, so the removals below leave the stored
        // setting unchanged until the listener writes it back.
        Set<EEventType> defaultEventTypes = getEventTypesSetting().get().getEnumTypes();

        // drop all predecessors of the known event types
        getAllEventTypes().stream().forEach((event) -> {
            Optional<EEventType> predecessor = event.getPredecessor();

            while (predecessor.isPresent()) {
                availableEventTypes.remove(predecessor.get());
                defaultEventTypes.remove(predecessor.get());
                predecessor = predecessor.get().getPredecessor();
            }
        });

        // A type already selected is not offered again as available, so no type appears in both
        // lists.
        availableEventTypes.removeAll(defaultEventTypes);

        configurator.getAvailableElements()
                .setAll(availableEventTypes);

        configurator.getSelectedElements()
                .setAll(defaultEventTypes);
    }
}
