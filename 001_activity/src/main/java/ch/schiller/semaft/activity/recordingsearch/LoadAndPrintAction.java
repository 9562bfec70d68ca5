/*
 * Offers a toolbar action that prints the selected recordings through
 * LoadAndPrintRecordingsService. While printing runs, the icon switches to a progress indicator.
 * onResume enables the action only when recordings are selected and the user holds the report
 * privilege. onPause removes that binding and cancels printing. Selections above the threshold ask
 * for confirmation first.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.SimpleRecording;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.services.ObservablePrivileges;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;
import ch.schiller.usermanagement.model.EPrivilege;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

/**
 * Loads and prints the selected recording.
 *
 */
public final class LoadAndPrintAction extends ActivityAction implements ILifecycleComponent {

    public static final String KEY = "LoadAndPrintAction";
    /**
     * Threshold for the confirmation dialog: 10 recordings print directly, 11 ask first.
     */
    private static final int MAX_COUNT_NO_DIALOG = 10;

    /**
     * A single service instance is reused for every click, so print() refuses to start while a run
     * is active.
     */
    private final LoadAndPrintRecordingsService service = new LoadAndPrintRecordingsService();
    /**
     * Filled by the owning view through getSelectedRecordings, and watched by the disabled
     * binding.
     */
    private final ObservableList<SimpleRecording> selectedRecordings = FXCollections.observableArrayList();

    public LoadAndPrintAction() {
        super(KEY, I18N.translate(LoadAndPrintAction.class, "LoadAndPrintAction.Text"), null);

        // Both balloons fire once per batch. Failure means at least one recording failed, even if
        // the others printed.
        service.setOnSucceeded(e -> Dialogs.showSuccessBalloon(I18N.translate(LoadAndPrintAction.class,
            "LoadAndPrintAction.Success.Title"), I18N.translate(LoadAndPrintAction.class,
                "LoadAndPrintAction.Success.Text")));
        service.setOnFailed(e -> Dialogs.showErrorBalloon(I18N.translate(LoadAndPrintAction.class,
            "LoadAndPrintAction.Failed.Title"), I18N.translate(LoadAndPrintAction.class,
                "LoadAndPrintAction.Failed.Text")));

        getStyleClass().add("navigation-action");
        final Label iconLabel = new Label();
        iconLabel.getStyleClass().add("icon-label");
        // The graphic follows runningProperty, showing a spinner while the service runs and the
        // print icon otherwise.
        iconLabel.graphicProperty().bind(
            Bindings.when(service.runningProperty()).then((javafx.scene.Node) new ProgressIndicator()).otherwise(
                ESchillerIcon.PRINT_DIRECT.createIconLabel()));
        setGraphic(iconLabel);

        setEventHandler(e -> print());
    }

    @Override
    public void onResume() {
        // Disabled when nothing is selected or the current user lacks DoRecordingReport. The
        // binding stays live until onPause.
        disabledProperty().bind(Bindings.isEmpty(selectedRecordings).or(
            ServiceLookup.lookup(ObservablePrivileges.class).get(EPrivilege.DoRecordingReport)
            .not()));
    }

    @Override
    public void onPause() {
        disabledProperty().unbind();
        // Cancelling stops printing after the recording currently being printed.
        service.cancel();
    }

    /**
     * @return the recordings selected by the user.
     */
    public ObservableList<SimpleRecording> getSelectedRecordings() {
        return selectedRecordings;
    }

    private void print() {
        if (service.isRunning() || selectedRecordings.isEmpty()) {
            return;
        }

        // Only an explicit YES starts printing. The observable list itself is passed, and the
        // service copies it when the task is created.
        if (selectedRecordings.size() > MAX_COUNT_NO_DIALOG) {
            Dialogs
            .showConfirmation(I18N.translate(LoadAndPrintAction.class,
                "LoadAndGeneratePdfAction.MultiplePdfs.Title"), I18N.translate(
                    LoadAndPrintAction.class, "LoadAndGeneratePdfAction.MultiplePdfs.Message",
                        selectedRecordings.size()), "ConfirmGeneratePdfsDialog").filter(response ->
                response.getButtonData() == ButtonBar.ButtonData.YES)
            .ifPresent(response -> service.printRecordings(selectedRecordings));
        } else {
            service.printRecordings(selectedRecordings);
        }
    }
}
