/*
 * Supplies GDT import and export configuration by reading the application's import, export,
 * GDT/SEMA2, interpretation and report settings on each call, and validates those settings before
 * a GDT service runs. The getters keep no state of their own, so a changed setting is seen on the
 * next call. Both validation methods start from checkSharedSettings, which checks the EMR ID, the
 * device ID, the charset and, only in static extension mode, the file extension. They then add
 * checks for the interface and the directory, and import also checks the processing mode. Every
 * failed check is logged and all checks run, so one call reports every problem rather than the
 * first.
 */
package ch.schiller.semaft.app.external.imp.gdt;

import ch.schiller.recording.gdt.EGDTPdfMode;
import ch.schiller.recording.gdt.GDTPdfObject;
import ch.schiller.recording.gdt.IGDTConfigProvider;
import ch.schiller.recording.gdt.model.EGDTFileExtensionMode;
import ch.schiller.semaft.base.services.EExportInterface;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.EImportMode;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.semaft.settings.importexport.gdt.GdtSema2Settings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.semaft.settings.reports.ReportSettings;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GDT specific configuration.
 */
public class GdtConfigProvider implements IGDTConfigProvider {

    private static final Logger LOG = LoggerFactory.getLogger(GdtConfigProvider.class);

    @Override
    public GDTPdfObject getGDTPdfObject() {
        // A PDF is requested (Create) only when the attach-PDF export setting is on, otherwise
        // None, but the report's default file name is passed in both cases.
        EGDTPdfMode pdfMode = ExportSettings.ATTACH_PDF.get() ? EGDTPdfMode.Create : EGDTPdfMode.None;
        String pdf = ReportSettings.DEFAULT_FILE_NAME.get();
        return new GDTPdfObject(pdfMode, pdf);
    }

    @Override
    public String getEmrId() {
        return GdtSema2Settings.EMR_DEVICE.get();
    }

    @Override
    public String getDeviceId() {
        return GdtSema2Settings.DEVICE_ID.get();
    }

    @Override
    public String getImportDirectory() {
        return ImportSettings.DIRECTORY.get();
    }

    @Override
    public String getExportDirectory() {
        return ExportSettings.DIRECTORY.get();
    }

    @Override
    public EGDTFileExtensionMode getFileExtensionMode() {
        return GdtSema2Settings.FILE_EXTENSION_USE.get();
    }

    @Override
    public String getStaticFileExtension() {
        return GdtSema2Settings.STATIC_FILE_EXTENSION.get();
    }

    @Override
    public String getCharset() {
        Charset cs = GdtSema2Settings.CHARSET.get();
        if (cs == null) {
            // A missing charset setting yields null rather than a name, and the validity check in
            // checkSharedSettings then decides whether that is accepted.
            return null;
        }
        return cs.name();
    }

    @Override
    public Map<String, Object> getFormatOptions() {
        // A new map is built on every call, so changes a caller makes to it are not seen by later
        // calls.
        Map<String, Object> formatOptions = new HashMap<>();
        formatOptions.put("measurementExportType", GdtSema2Settings.MEASUREMENT_EXPORT.get());
        formatOptions.put("exportValidatedInterpretation", InterpretationSettings.PROCESS_ONLY_VALIDATED_INTERPRETATION.get());
        return formatOptions;
    }

    @Override
    public boolean useAbsolutePdfPath() {
        // Unlike the other values, this one is fixed and not read from settings.
        return false;
    }

    /**
     * These three are protected and not final, so a subclass can override the mode and interfaces
     * that the validation methods compare against.
     */
    protected EImportMode getImportMode() {
        return ImportSettings.MODE.get();
    }

    protected EImportInterface getImportInterface() {
        return ImportSettings.INTERFACE.get();
    }

    protected EExportInterface getExportInterface() {
        return ExportSettings.INTERFACE.get();
    }

    /**
     * @return true if the provided settings are valid for GDT operations, false otherwise.
     */
    @Override
    public boolean isImportSettingOK() {
        // The shared checks run first, and the result is only ever cleared afterwards, so any
        // failing check makes the whole method return false.
        boolean settingOK = checkSharedSettings();

        // the import interface must be GDT
        EImportInterface format = getImportInterface();
        if (format != EImportInterface.GDT) {
            LOG.error("GDT Service: import format must be \"GDT\": {}", format);
            settingOK = false;
        }

        // directory check
        String workingDir = getImportDirectory();
        if (!ImportSettings.isDirectoryValid(workingDir)) {
            LOG.error("GDT Service: import directory not valid or no read right: {}", workingDir);
            settingOK = false;
        }

        // If the file processing mode is set to "disable" then do not allow to run
        EImportMode processingMode = getImportMode();
        // Any mode other than Disabled passes this check.
        if (processingMode == EImportMode.Disabled) {
            LOG.error("GDT Service: processing mode must be either \"manual\" or \"automatic\": {}", processingMode);
            settingOK = false;
        }

        return settingOK;
    }

    @Override
    public boolean isExportSettingOK() {
        // Follows the same pattern as the import check, but there is no processing-mode check for
        // export.
        boolean settingOK = checkSharedSettings();

        // the export interface must be GDT
        EExportInterface format = getExportInterface();
        if (format != EExportInterface.GDT) {
            LOG.error("GDT Service: export format must be \"GDT\": {}", format);
            settingOK = false;
        }

        // directory check
        String workingDir = getExportDirectory();
        if (!ExportSettings.isDirectoryValid(workingDir)) {
            LOG.error("GDT Service: export directory not valid or no read right: {}", workingDir);
            settingOK = false;
        }

        return settingOK;
    }

    private boolean checkSharedSettings() {
        // Starts true and is cleared by each failing check; the checks do not short-circuit, so
        // every invalid setting is logged in one pass.
        boolean settingOK = true;

        String emrId = getEmrId();
        if (!GdtSema2Settings.isEmrDeviceValid(emrId)) {
            LOG.error("GDT Service: emrId not valid: {}", emrId);
            settingOK = false;
        }

        String deviceId = getDeviceId();
        if (!GdtSema2Settings.isDeviceIdValid(deviceId)) {
            LOG.error("GDT Service: deviceId not valid: {}", deviceId);
            settingOK = false;
        }

        String charset = getCharset();
        if (!GdtSema2Settings.isCharsetValid(charset)) {
            LOG.error("GDT Service: charset not valid: {}", charset);
            settingOK = false;
        }


        // only check if file extension mode is static
        EGDTFileExtensionMode extensionMode = getFileExtensionMode();
        // In any other extension mode the static extension is not checked, so an invalid stored
        // value there does not fail validation.
        if (extensionMode == EGDTFileExtensionMode.Static) {
            String extension = getStaticFileExtension();
            if (!GdtSema2Settings.isFileExtensionValid(extension)) {
                LOG.error("GDT Service: file extension not valid: {}", extension);
                settingOK = false;
            }
        }

        return settingOK;
    }

}
