/*
 * Automation command that imports the startup file through the importer for the configured
 * interface. The interface setting is read on each execute. GDT, Sema2 and SemaXML each go to the
 * matching importer, looked up by type. Disabled shows a configuration error dialog, and OK calls
 * shutdownIfNecessary.
 */
package ch.schiller.semaft.app.automation;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.ui.FTDialog;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class StartFileImportCommand extends Command {

    public StartFileImportCommand() {
        super(true);
    }

    @Override
    public String getDisplayName() {
        return I18N.translate(StartFileImportCommand.class, "StartFileImportCommand.DisplayName");
    }

    @Override
    protected void execute() {
        EImportInterface importType = ImportSettings.INTERFACE.get();
        switch(importType) {
            case GDT:
                ServiceLookup.lookup(ManualGDTImporter.class).importStartupFile();
                break;
            case Sema2:
                ServiceLookup.lookup(ManualSema2Importer.class).importStartupFile();
                break;
            case SemaXML:
                ServiceLookup.lookup(ManualSemaXmlImporter.class).importStartupFile();
                break;
            // A disabled interface shows an error dialog instead of importing. Unlike the error
            // dialogs of ShowRecordingCommand, it does not set the ERROR state.
            case Disabled:
                FTDialog dialog = new FTDialog(
                    I18N.translate(StartFileImportCommand.class, "StartFileImportCommand.ConfigInvalid.Title"),
                    I18N.translate(StartFileImportCommand.class, "StartFileImportCommand.ConfigInvalid.Message"),
                    Alert.AlertType.ERROR,
                    "ImportExportConfigInvalidDialog"
                );
                dialog.addButton(ButtonType.OK, "OkButton");
                dialog.showDialogAndWait()
                    .filter(response -> response == ButtonType.OK)
                    .ifPresent(response -> shutdownIfNecessary());
                break;
            default:
                // Reached only for enum constants that have no case above.
                throw new IllegalStateException("Unknown interface for importexport settings");
        }
    }
}
