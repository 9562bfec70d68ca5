/*
 * Checks whether the import settings and the license allow the SEMA XML import, logging an error
 * for each rule that fails. All four checks run on every call, so every problem is logged at once,
 * and the result is true only when none failed.
 */
package ch.schiller.semaft.activity;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.semaft.settings.importexport.EImportInterface;
import ch.schiller.semaft.settings.importexport.EImportMode;
import ch.schiller.semaft.settings.importexport.ImportSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SemaXmlImportConfigChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger(SemaXmlImportConfigChecker.class);

    public boolean isSemaXMLImportSettingOK() {
        // The flag is only ever set to false, so one failing check does not skip the ones after
        // it.
        boolean result = true;

        // Import format must be SEMA XML
        final EImportInterface format = ImportSettings.INTERFACE.get();
        if (format != EImportInterface.SemaXML) {
            LOGGER.error("SEMA XML service: import format must be \"SEMA XML\": {}", format);
            result = false;
        }

        // SEMA XML import requires at least one recorder option
        if (!ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder) &&
                !ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder) &&
                !ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder) &&
                !ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExternalRecorder)) {
            LOGGER.error("SEMA XML service: SEMA XML import is only working with a valid recorder option");
            result = false;
        }

        // SEMA XML interface works only if the import directory has read access
        final String workingDir = ImportSettings.DIRECTORY.get();
        if (!ImportSettings.isDirectoryValid(workingDir)) {
            LOGGER.error("SEMA XML service: import directory not valid or no read right: {}", workingDir);
            result = false;
        }

        // SEMA XML requires that import is processed automatically or manually
        final EImportMode processingMode = ImportSettings.MODE.get();
        // Only Disabled is rejected; any other mode passes.
        if (processingMode == EImportMode.Disabled) {
            LOGGER.error("SEMA XML service: processing mode must be either \"manual\" or \"automatic\": {}", processingMode);
            result = false;
        }
        return result;
    }
}
