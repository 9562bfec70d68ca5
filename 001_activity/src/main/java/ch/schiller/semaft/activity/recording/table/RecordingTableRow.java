/*
 * Renders one row of the recording table. Each time JavaFX binds a recording, or nothing, to the
 * row, updateItem clears the row's state-dependent style classes. It then re-adds those matching
 * the recording's read, rejected and sync state, and installs a double-click handler that fires
 * the action given at construction. TableView reuses row objects for different recordings, so
 * anything set here must be undone on the next call; that is why the styles and the click handler
 * are cleared first.
 */
package ch.schiller.semaft.activity.recording.table;

import ch.schiller.commons.platform.PlatformUtils;
import ch.schiller.ecg.pdms.model.ERecordingReadState;
import ch.schiller.ecg.pdms.model.ERecordingState;
import ch.schiller.ecg.pdms.model.ERecordingSyncState;
import ch.schiller.ecg.pdms.model.SimpleRecording;

import javafx.collections.ObservableList;
import javafx.scene.control.TableRow;
import javafx.scene.input.MouseEvent;

import org.controlsfx.control.action.Action;

public final class RecordingTableRow extends TableRow<SimpleRecording> {

    private final Action doubleClickAction;

    public RecordingTableRow(final Action doubleClickAction) {
        this.doubleClickAction = doubleClickAction;
    }

    @Override
    protected void updateItem(final SimpleRecording recording, final boolean empty) {
        super.updateItem(recording, empty);

        // Alle Style Classes entfernen
        final ObservableList<String> styleClass = getStyleClass();
        // All four classes are removed up front because the row may last have shown another
        // recording; without this, an unread or rejected style would stay on an unrelated row.
        styleClass.removeAll(UNREAD_STYLECLASS, UNREAD_MAC_STYLECLASS, REJECTED_STYLECLASS, SYNC_DELAYED_STYLECLASS);

        // Leere Reihe leeren
        if (recording == null || empty) {
            setText(null);
            setGraphic(null);

            // Rows are reused, so make sure any event handlers lingering from a previous use are removed
            setOnMouseClicked(null);
            return;
        }

        setOnMouseClicked((MouseEvent mouseEvent) -> {
            // Fires only on the second click of a double click, and only while the action's
            // graphic is attached to a scene; handle receives null instead of the mouse event.
            if (mouseEvent.getClickCount() == 2 && doubleClickAction.getGraphic().getScene() != null) {
                doubleClickAction.handle(null);
            }
        });

        if (recording.getMarkAsRead() == ERecordingReadState.UNREAD.getByte() && !styleClass.contains(getUnreadStyleClass())) {
            styleClass.add(getUnreadStyleClass());
        }

        if (recording.getRecordingState() == ERecordingState.Rejected && !styleClass.contains(REJECTED_STYLECLASS)) {
            styleClass.add(REJECTED_STYLECLASS);
        }

        if (recording.getSynced() == ERecordingSyncState.SyncDelayed && !styleClass.contains(SYNC_DELAYED_STYLECLASS)) {
            styleClass.add(SYNC_DELAYED_STYLECLASS);
        }
    }

    /**
     * On macOS unread rows get their own style class, so the stylesheet can style them differently
     * there.
     */
    private String getUnreadStyleClass() {
        if (PlatformUtils.IS_OS_MAC_OSX) {
            return UNREAD_MAC_STYLECLASS;
        }
        return UNREAD_STYLECLASS;
    }

    private static final String UNREAD_STYLECLASS = "unread";
    private static final String UNREAD_MAC_STYLECLASS = "unread-mac";
    private static final String REJECTED_STYLECLASS = "rejected";
    private static final String SYNC_DELAYED_STYLECLASS = "sync-delayed";
}
