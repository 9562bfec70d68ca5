/*
 * Imports one SEMA XML message from the configured import directory in manual mode, started either
 * by the user or at application startup. Both public entry points lead into the private
 * importFile(boolean). It validates the SEMA XML import settings, reads every message in
 * ImportSettings.DIRECTORY and forwards a message to SemaXmlImportService only when exactly one
 * was found. The shutdown flag is passed unchanged to each dialog and to the import service, so a
 * startup run can close the application after an error or after completion.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.recording.semaxml.SemaXmlFileReader;
import ch.schiller.recording.semaxml.model.SemaXml;
import ch.schiller.semaft.activity.ManualImporter;
import ch.schiller.semaft.activity.SemaXmlImportConfigChecker;
import ch.schiller.semaft.app.external.imp.semaxml.SemaXmlImportService;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.EImportMode;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.ui.FTDialog;

import java.nio.file.Paths;
import java.util.List;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple interface to start the import of files within the GUI.
 */
public class ManualSemaXmlImporter extends ManualImporter {

    private static final Logger LOG = LoggerFactory.getLogger(ManualSemaXmlImporter.class);

    @Override
    public EImportInterface getSupportedImportInterface() {
        return EImportInterface.SemaXML;
    }

    /**
     * No manual-mode check is made on this path, and the shutdown flag is true.
     */
    public void importStartupFile() {
        importFile(true);
    }

    public void importFile() {
        // show import settings if not correct
        if (ImportSettings.MODE.get() != EImportMode.Manual) {
            // False is passed here, so a wrong import mode only shows the dialog and never shuts
            // down.
            showImportSettingsNotOKDialog(false);
            return;
        }
        importFile(false);
    }

    /**
     * Tries to import files.
     *
     * @param shutdownOnErrorOrComplete if true the application terminates no matter if import is performed or canceled
     */
    private void importFile(boolean shutdownOnErrorOrComplete) {
        try {

            // Check: Import Configuration must be correct before file-import starts;
            var configChecker = new SemaXmlImportConfigChecker();
            if (!configChecker.isSemaXMLImportSettingOK()) {
                showImportSettingsNotOKDialog(shutdownOnErrorOrComplete);
                return;
            }

            // Read files from the import directory and get list with all SemaXml messages
            var reader = new SemaXmlFileReader(Paths.get(ImportSettings.DIRECTORY.get()));
            // Integer.MAX_VALUE leaves the number of messages read uncapped, so the count check
            // sees every message found.
            List<SemaXml> readMessages = reader.getMessages(Integer.MAX_VALUE, true);

            // process messages
            if (readMessages.size() == 1) {
                SemaXmlImportService importer = ServiceLookup.lookup(SemaXmlImportService.class);
                var message = readMessages.get(0);
                importer.processMessage(message, shutdownOnErrorOrComplete);
            } else {
                showImportFileCountWrongDialog(readMessages.size(), shutdownOnErrorOrComplete);
            }
        } catch (Exception e) {
            LOG.error("Error while processing SEMA XML File", e);
            // Unlike the Sema2 importer, this dialog shows the exception's localized message as
            // its text.
            FTDialog dialog = new FTDialog(I18N.translate(ManualSemaXmlImporter.class, "ManualSemaXmlImporter.SemaXmlImportFailed.Title"),
                    e.getLocalizedMessage(),
                    Alert.AlertType.ERROR,
                    "ImportExportFileSemaXmlErrorDialog"
            );

            dialog.addButton(ButtonType.OK, "OkButton");
            // Shutdown runs only when the dialog returns OK.
            dialog.showDialogAndWait()
                    .filter(response -> response == ButtonType.OK)
                    .ifPresent(response -> shutdownIfNecessary(shutdownOnErrorOrComplete));
        }
    }
}
