package ch.schiller.semaft.recording;

import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.converter.ZonedAsLocalDateTimeConverter;
import ch.schiller.fx.components.icon.RecordingTypeIcon;
import ch.schiller.semaft.base.services.LoadRelatedRecordingService;
import ch.schiller.semaft.recording.analyze.IRecordingSelectionListener;
import ch.schiller.semaft.settings.SupportedRecordingTypes;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

import org.slf4j.LoggerFactory;

/**
 * The button used to select a related SimpleRecording for a patient. The RecordingMenuItems are loaded by a
 * {@link LoadRelatedRecordingService}. Selections are passed to the {@link IRecordingSelectionListener} given to the constructor.
 */
public final class RecordingMenuButton extends MenuButton {

    private final LoadRelatedRecordingService service = new LoadRelatedRecordingService(SupportedRecordingTypes.getAnalyzerTypes());

    /**
     * Newest start time first.
     */
    private final Comparator<SimpleRecording> comparator = Comparator.comparing(SimpleRecording::getStartTime).reversed();
    private final StringProperty patientUUID = new SimpleStringProperty();
    private final StringProperty recordingUUID = new SimpleStringProperty();
    private final IRecordingSelectionListener menuHandler;

    /**
     * Creates the button and assigns an event handler to all of its menu items.
     *
     * @param menuHandler
     *         handler for menu events, used to handle access to displayed recordings
     */
    public RecordingMenuButton(final IRecordingSelectionListener menuHandler) {
        this.menuHandler = menuHandler;
        service.patientUUIDProperty().bind(patientUUID);
        service.recordingUUIDProperty().bind(recordingUUID);

        // Every UUID invalidation restarts the lookup; restarting cancels a lookup still running,
        // so only the latest IDs produce menu items.
        patientUUID.addListener(obs -> service.restart());
        recordingUUID.addListener(obs -> service.restart());

        // The result is copied because buildMenuItems sorts its argument in place.
        service.setOnSucceeded(e -> buildMenuItems(new ArrayList<>(service.getValue())));
        service.setOnFailed(e -> {
            // The exception, passed after the placeholders, is logged with its stack trace; the
            // items are cleared so no recordings from earlier IDs remain.
            LoggerFactory.getLogger(RecordingMenuButton.class).error("Error loading related recordings for patientUUID: {},recording UUID: {}", service.patientUUIDProperty().get(),
                    service.recordingUUIDProperty().get(), service.getException());
            getItems().clear();
        });
        // A cancelled lookup, e.g. one replaced by a restart, also leaves the menu empty.
        service.setOnCancelled(e -> getItems().clear());
    }

    /**
     * Creates menu items for the provided recordings and puts them into the items property.
     *
     * @param recordings
     *         the recordings for which menu items should be created
     */
    private void buildMenuItems(final List<SimpleRecording> recordings) {
        // Items are always cleared first, so an empty result leaves an empty menu.
        getItems().clear();

        if (recordings.isEmpty())
            return;

        recordings.sort(comparator);

        final List<RecordingMenuItem> items = new ArrayList<>();
        for (final SimpleRecording recording : recordings) {
            items.add(new RecordingMenuItem(recording));
        }

        // Added in one call so list listeners see a single change.
        getItems().addAll(items);
    }

    /**
     * UUID property of the associated Patient
     *
     * @return idProperty of the associated Patient
     */
    public StringProperty patientUUIDProperty() {
        return patientUUID;
    }

    /**
     * UUID property of the associated Recording
     *
     * @return idProperty of the associated Recording
     */
    public StringProperty recordingUUIDProperty() {
        return recordingUUID;
    }

    /**
     * Represents a recording which this menu can be used to select and display / open.
     */
    private class RecordingMenuItem extends MenuItem {

        /**
         * Creates a menu item displaying the icon for the recording and formatted start date and time
         *
         * @param recording
         *         the recording which the item provides a reference to
         */
        public RecordingMenuItem(final SimpleRecording recording) {
            final RecordingTypeIcon icon = new RecordingTypeIcon();
            setGraphic(icon);
            icon.setRecordingType(recording.getRecordingType());

            // Each item shows the recording's start as local date and time in the regional
            // formats.
            setText(new ZonedAsLocalDateTimeConverter(true, SemaRegionalSettings.DATE_FORMAT, SemaRegionalSettings.TIME_FORMAT).toString(recording.getStartTime()));
            setOnAction(event -> {
                // Without a handler, choosing an item does nothing.
                if (menuHandler != null)
                    menuHandler.recordingSelected(recording.getId());
            });
        }

    }
}
