/*
 * Reports the outcome of a print task to the user. Success shows a top-right information
 * notification. Failure or cancellation logs the exception and then shows either a no-printer
 * balloon or a generic error dialog.
 */
package ch.schiller.semaft.base.services;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ui.Dialogs;
import ch.schiller.ui.IApplicationWindow;

import javafx.application.Platform;
import javafx.concurrent.WorkerStateEvent;
import javafx.geometry.Pos;

import org.controlsfx.control.Notifications;
import org.slf4j.LoggerFactory;

public final class PrintMessageHelper {

    private PrintMessageHelper() {
    }

    public static void showSuccess() {
        Notifications.create()
                .title(I18N.translate(PrintMessageHelper.class, "PrintMessageHelper.Success.Title"))
                .text(I18N.translate(PrintMessageHelper.class, "PrintMessageHelper.Success.Text"))
                .owner(ServiceLookup.lookup(IApplicationWindow.class))
                .position(Pos.TOP_RIGHT)
                .showInformation();
    }

    /**
     * Used as both the failed and the cancelled handler; a source without an exception fails the
     * instanceof test below and gets the generic dialog.
     */
    public static void showError(final WorkerStateEvent event) {
        LoggerFactory.getLogger(PrintMessageHelper.class)
                .error("Print failed", event.getSource().getException());

        if (event.getSource().getException() instanceof PrintReportService.PrintFormatTask.PrintNotFoundException) {
            // Both dialogs are posted with runLater, so they are shown on the FX application
            // thread whatever thread this handler runs on.
            Platform.runLater(() -> Dialogs.showErrorBalloon(I18N.translate(PrintMessageHelper.class, "NoPrinterFound.Title"),
                    I18N.translate(PrintMessageHelper.class, "NoPrinterFound.Text")));
        } else {
            Platform.runLater(() -> Dialogs.showError(
                I18N.translate(PrintMessageHelper.class, "PrintMessageHelper.Error.Title"),
                I18N.translate(PrintMessageHelper.class, "PrintMessageHelper.Error.Text"), "PrintErrorDialog"));
        }
    }
}
