/*
 * Supplies SEMA2 import and export configuration from the shared application settings, reading
 * each value on every call, and validates those settings before a SEMA2 service runs. Import
 * validation requires the SEMA2 import interface, a valid import directory, a processing mode
 * other than Disabled and a valid charset. Export validation requires the SEMA2 export interface,
 * a valid export directory and a valid charset. Unlike the GDT provider, it has no EMR ID, device
 * ID or file extension checks, and its format options carry only the validated-interpretation
 * flag.
 */
package ch.schiller.semaft.app.external.imp.sema2;

import ch.schiller.recording.sema2.ISema2ConfigProvider;
import ch.schiller.semaft.base.services.EExportInterface;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.EImportMode;
import ch.schiller.semaft.settings.importexport.ExportSettings;
import ch.schiller.semaft.settings.importexport.ImportSettings;
import ch.schiller.semaft.settings.importexport.gdt.GdtSema2Settings;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Configuration provider for SEMA2. */
public class Sema2ConfigProvider implements ISema2ConfigProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(Sema2ConfigProvider.class);

    @Override
    public boolean attachPdf() {
        // Passes the attach-PDF setting through as a plain flag, whereas the GDT provider wraps it
        // together with a file name.
        return ExportSettings.ATTACH_PDF.get();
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
    public String getCharset() {
        Charset cs = GdtSema2Settings.CHARSET.get();
        // A null charset setting yields null, and the isCharsetValid checks in both validation
        // methods decide whether that passes.
        if (cs == null) {
            return null;
        }
        return cs.name();
    }

    @Override
    public Map<String, Object> getFormatOptions() {
        // Built anew on each call, and it holds only the interpretation flag, with no measurement
        // export option.
        Map<String, Object> formatOptions = new HashMap<>();
        formatOptions.put("exportValidatedInterpretation",
            InterpretationSettings.PROCESS_ONLY_VALIDATED_INTERPRETATION.get());
        return formatOptions;
    }

    @Override
    public boolean useAbsolutePdfPath() {
        return false;
    }

    /**
     * These are protected and not final, so a subclass can substitute the mode and interfaces that
     * the validation methods compare against.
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
     * @return true if the provided settings are valid for SEMA2 operations, false otherwise.
     */
    @Override
    public boolean isImportSettingOK() {
        // Starts true and is only ever cleared; every check runs and logs its own failure, so the
        // result is false if any one of them fails.
        boolean settingOK = true;

        // the import interface must be SEMA2
        EImportInterface format = getImportInterface();
        if (format != EImportInterface.Sema2) {
            LOGGER.error("Sema2 service: import format must be \"Sema2\": {}", format);
            settingOK = false;
        }

        // directory check
        String workingDir = getImportDirectory();
        if (!ImportSettings.isDirectoryValid(workingDir)) {
            LOGGER.error("Sema2 service: import directory not valid or no read right: {}",
                workingDir);
            settingOK = false;
        }

        // If the file processing mode is set to "disable" then do not allow to run
        EImportMode processingMode = getImportMode();
        if (processingMode == EImportMode.Disabled) {
            LOGGER.error("SEMA2 service: processing mode must be either \"manual\" or \"automatic\": {}", processingMode);
            settingOK = false;
        }

        // The charset is checked in each validation method separately, because this provider has
        // no shared check method.
        String charset = getCharset();
        if (!GdtSema2Settings.isCharsetValid(charset)) {
            LOGGER.error("SEMA2 service: charset not valid: {}", charset);
            settingOK = false;
        }

        return settingOK;
    }

    @Override
    public boolean isExportSettingOK() {
        boolean settingOK = true;

        // the export interface must be SEMA2
        EExportInterface format = getExportInterface();
        if (format != EExportInterface.Sema2) {
            LOGGER.error("Sema2 service: export format must be \"Sema2\": {}", format);
            settingOK = false;
        }

        // directory check
        String workingDir = getExportDirectory();
        if (!ExportSettings.isDirectoryValid(workingDir)) {
            LOGGER.error("Sema2 service: export directory not valid or no read right: {}",
                workingDir);
            settingOK = false;
        }

        String charset = getCharset();
        if (!GdtSema2Settings.isCharsetValid(charset)) {
            LOGGER.error("SEMA2 service: charset not valid: {}", charset);
            settingOK = false;
        }

        return settingOK;
    }

}
