/*
 * Provides the activity bar button that starts an export and becomes a cancel button while the
 * export service runs. A click restarts the service when it is idle and cancels it when it runs. A
 * listener on the service's running property swaps the label and the style class on every change.
 */
package ch.schiller.semaft.activity.importexport.exp;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.ui.workflow.ActivityAction;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class RecordingExportAction extends ActivityAction {

    public static final String KEY = "RecordingExportAction";

    private static final String EXPORT_TEXT = I18N.translate(RecordingExportAction.class, "RecordingExportAction.Export");

    private static final String CANCEL_TEXT = I18N.translate(RecordingExportAction.class, "RecordingExportAction.Cancel");

    private static final String DEFAULT_STYLE = "navigation-default-action";

    private static final String CANCEL_STYLE = "cancel-export-action";

    private final RecordingExportService exportService;

    private final ExportProcessListener processListener = new ExportProcessListener();

    RecordingExportAction(RecordingExportService exportService) {
        super(KEY, EXPORT_TEXT, SchillerIconViewFactory.createGlyph(ESchillerIcon.EXPORT));
        this.exportService = exportService;
        // The listener is attached once, for the life of the action, so the button follows every
        // later run of the service.
        this.exportService.runningProperty().addListener(processListener);
        getStyleClass().add(DEFAULT_STYLE);
        this.setEventHandler(event -> execute());
    }

    private void execute() {
        if (exportService.isRunning()) {
            exportService.cancel();
        } else {
            // restart rather than start, because restart also runs a service that has already
            // finished.
            exportService.restart();
        }
    }

    private class ExportProcessListener implements ChangeListener<Boolean> {

        @Override
        public void changed(final ObservableValue<? extends Boolean> observable, final Boolean oldValue, final Boolean newValue) {
            if (newValue) {
                // The change is posted with runLater so the label and style update on the FX
                // application thread, whatever thread changes the running property.
                Platform.runLater(() -> {
                    setText(CANCEL_TEXT);
                    // removeAll drops every copy of the old style before the new one is added.
                    getStyleClass().removeAll(DEFAULT_STYLE);
                    getStyleClass().add(CANCEL_STYLE);
                });
            } else {
                Platform.runLater(() -> {
                    setText(EXPORT_TEXT);
                    getStyleClass().removeAll(CANCEL_STYLE);
                    getStyleClass().add(DEFAULT_STYLE);
                });
            }
        }

    }
}
