/*
 * Provides a toolbar action that starts a manual file import for the interface chosen in the
 * import settings. On a click it picks the registered importer matching that interface and checks
 * that the interface's configuration is valid and the import mode is Manual. It then reads the
 * pending messages only to see whether any exist. Finally it either lets the importer run the
 * import or asks it to show a dialog explaining why nothing was imported. The action is enabled
 * only while the mode is Manual, through a binding kept between onResume and onPause.
 */
package ch.schiller.semaft.activity;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.gdt.IGDTConfigProvider;
import ch.schiller.recording.gdt.importer.GDTImportFileReader;
import ch.schiller.recording.gdt.message.GDTMessage;
import ch.schiller.recording.sema2.ISema2ConfigProvider;
import ch.schiller.recording.sema2.importer.Sema2ImportFileReader;
import ch.schiller.recording.sema2.message.Sema2PatientMessage;
import ch.schiller.recording.semaxml.SemaXmlFileReader;
import ch.schiller.recording.semaxml.model.SemaXml;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.EImportMode;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.ui.workflow.ActivityAction;
import ch.schiller.ui.workflow.ILifecycleComponent;

import java.nio.file.Paths;
import java.util.List;

import javafx.event.ActionEvent;

public final class ManualImportAction extends ActivityAction implements ILifecycleComponent {

    public static final String KEY = "ManualImportAction";

    public ManualImportAction() {
        super(KEY, I18N.translate(ManualImportAction.class, "ManualImportAction.Text"),
                SchillerIconViewFactory.createGlyph(ESchillerIcon.IMPORT));
        setEventHandler((final ActionEvent e) -> triggerImport());
        getStyleClass().add("navigation-action");
    }

    private void triggerImport() {
        final EImportInterface importType = ImportSettings.INTERFACE.get();
        // Disabled returns before getImporter, so no importer has to be registered for it.
        if (importType == EImportInterface.Disabled) {
            return;
        }
        // getImporter runs before the switch, so for any enabled interface a missing importer
        // throws IllegalStateException.
        final ManualImporter importer = getImporter();
        switch (importType) {
            case Disabled:
                break;
            case GDT:
                triggerGDTImport(importer);
                break;
            case Sema2:
                triggerSema2Import(importer);
                break;
            case SemaXML:
                triggerSemaXMLImport(importer);
                break;
            default:
                // Any other interface value fails with an exception rather than being ignored.
                throw new UnsupportedOperationException(String.format("Unsupported import type: %s", importType));
        }
    }

    private void triggerGDTImport(final ManualImporter importer) {
        // The mode is checked again here, so an import runs only in Manual mode even if the
        // handler is invoked while the binding is not in place.
        if (ServiceLookup.lookup(IGDTConfigProvider.class).isImportSettingOK() && ImportSettings.MODE.get() == EImportMode.Manual) {
            // Integer.MAX_VALUE places no practical limit on the messages read. Only whether the
            // list is empty matters, because importFile does the actual import.
            final List<GDTMessage> gdtMessages = ServiceLookup.lookup(GDTImportFileReader.class).getGdtMessages(
                    Integer.MAX_VALUE, false);
            if (gdtMessages.isEmpty()) {
                importer.showNoImportFilesDialog(false);
            } else {
                importer.importFile();
            }
        } else {
            importer.showImportSettingsNotOKDialog(false);
        }
    }

    private void triggerSema2Import(final ManualImporter importer) {
        if (ServiceLookup.lookup(ISema2ConfigProvider.class).isImportSettingOK() && ImportSettings.MODE.get() == EImportMode.Manual) {
            // The GDT reader is a looked-up service, but a new Sema2 reader is created for every
            // click.
            final Sema2ImportFileReader sema2Reader = new Sema2ImportFileReader();
            final List<Sema2PatientMessage> sema2Messages = sema2Reader.getPatientMessages(Integer.MAX_VALUE, false);
            if (sema2Messages.isEmpty()) {
                importer.showNoImportFilesDialog(false);
            } else {
                importer.importFile();
            }
        } else {
            importer.showImportSettingsNotOKDialog(false);
        }
    }

    private void triggerSemaXMLImport(final ManualImporter importer) {
        if (new SemaXmlImportConfigChecker().isSemaXMLImportSettingOK() && ImportSettings.MODE.get() == EImportMode.Manual) {
            // SemaXML files are read from the configured import directory, and the check and the
            // dialogs follow the same pattern as the other two interfaces.
            final SemaXmlFileReader semaXmlReader = new SemaXmlFileReader(Paths.get(ImportSettings.DIRECTORY.get()));
            final List<SemaXml> semaXmlMessages = semaXmlReader.getMessages(Integer.MAX_VALUE, false);
            if (semaXmlMessages.isEmpty()) {
                importer.showNoImportFilesDialog(false);
            } else {
                importer.importFile();
            }
        } else {
            importer.showImportSettingsNotOKDialog(false);
        }
    }

    private ManualImporter getImporter() {
        // The first importer whose supported interface equals the current setting wins, in the
        // order lookupAll returns them.
        for (final ManualImporter importer : ServiceLookup.lookupAll(ManualImporter.class)) {
            if (importer.getSupportedImportInterface() == ImportSettings.INTERFACE.get()) {
                return importer;
            }
        }
        // Reached when no registered importer supports the interface, which aborts the click.
        throw new IllegalStateException("No manual importer found for current interface type: " + ImportSettings.INTERFACE.get());
    }

    @Override
    public void onResume() {
        // The binding follows MODE live, so switching the setting away from Manual disables the
        // action at once.
        disabledProperty().bind(ImportSettings.MODE.isNotEqualTo(EImportMode.Manual));
    }

    @Override
    public void onPause() {
        disabledProperty().unbind();
    }

}
