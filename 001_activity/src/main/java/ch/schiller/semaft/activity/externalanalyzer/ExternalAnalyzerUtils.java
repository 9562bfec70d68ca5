/*
 * Builds the external analyzer's command line from a recording's reference file. It gets the
 * file's path from the storage manager, loads the reference data, expands %NAME% placeholders in
 * the executable, and appends the stored arguments unchanged. If any loading step fails, it logs
 * the error, shows a dialog and returns an empty list, which callers take as "do not launch". When
 * asked to, a successful build also marks the recording as read.
 */
package ch.schiller.semaft.activity.externalanalyzer;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.fileformat.spi.IReferenceFileLoader;
import ch.schiller.ecg.fileformat.spi.model.ReferenceData;
import ch.schiller.ecg.pdms.model.RecordingFile;
import ch.schiller.persistence.spi.IRecordingService;
import ch.schiller.persistence.spi.storage.IStorageManager;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.ui.Dialogs;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalAnalyzerUtils {

    private static final Logger LOG = LoggerFactory.getLogger(ExternalAnalyzerUtils.class);
    /**
     * The reluctant group matches the shortest span, so "%A%x%B%" matches "%A%" first instead of
     * the whole string.
     */
    private static final Pattern PATTERN_ENVIRONMENT_VARIABLE = Pattern.compile("%(.*?)%");

    private ExternalAnalyzerUtils() {

    }

    public static List<String> createCommandList(final RecordingFile recordingFile, final String recordingUUID,
            final boolean markAsRead) {
        try {
            // get() blocks until the storage manager's future completes; interruption and failure
            // land in the catch block below.
            final Path pathToReferenceFile = SemaFTServiceLocator.getService(IStorageManager.class).getFileForRead(recordingFile, null).get();
            final ReferenceData referenceData = ServiceLookup.lookup(IReferenceFileLoader.class).loadReferenceData(pathToReferenceFile);
            // Only the executable goes through placeholder expansion; the arguments are added
            // exactly as stored.
            final String executable = replaceAllEnvironmentVariables(referenceData.getExecutable());
            final List<String> commands = new ArrayList<>();
            commands.add(executable);
            commands.addAll(referenceData.getArgs());
            // The recording is marked as read only after the reference data has loaded, so a
            // failed load leaves it unread.
            if (markAsRead) {
                SemaFTServiceLocator.getService(IRecordingService.class).markRecordingAsRead(recordingUUID);
            }
            return commands;

        } catch (InterruptedException | ExecutionException | IOException ex) {
            LOG.error("Failed to start external analyzer for selected recording with uuid[{}]. " +
                    "Original path to tool was {}", recordingUUID, recordingFile.getFilename(), ex);
            Dialogs.showError(I18N.translate(ExternalAnalyzerUtils.class, "ExternalAnalyzerUtils.ReferenceFileError.Title"),
                    I18N.translate(ExternalAnalyzerUtils.class, "ExternalAnalyzerUtils.ReferenceFileError.Text"),
                    "ReferenceFileErrorDialog");
        }
        // Reached only after the catch block, so failure yields an empty list rather than null.
        return Collections.emptyList();
    }

    /**
     * Replaces all environment variables mentioned in the pathForTool string
     * The String can look like:
     * %myTool%\A\B%some_another_Tool%\C
     *
     * In this case all variables mentioned (%myTool% and %some_another_Tool%) are looked up in upper case and
     * replaced with their value; if no value is defined, the upper-case variable name without the percent signs is used.
     *
     */
    private static String replaceAllEnvironmentVariables(final String pathForTool) {
        String doing = pathForTool;
        // Each pass replaces one placeholder name, and the loop runs until no %...% pair remains,
        // so values that themselves contain such pairs are expanded too.
        while (hasEnvironmentVariable(doing)) {
            doing = replaceEnvironmentVariables(doing);
        }
        return doing;
    }

    private static String replaceEnvironmentVariables(final String pathForTool) {
        final Matcher matcher = PATTERN_ENVIRONMENT_VARIABLE.matcher(pathForTool);
        if (matcher.find()) {
            final String value = matcher.group();
            // Example: "%myTool%" becomes the lookup key "MYTOOL".
            final String envKey = value.toUpperCase().replace("%", "");
            final String envValue = java.lang.System.getenv(envKey);
            if (envValue != null) {
                // String.replace replaces every occurrence of this placeholder, so "%a%\x\%a%" is
                // fully expanded in one pass.
                return pathForTool.replace(value, envValue);
            }
            // In case the System does not know the environment variable replace it with its upper-case name:
            // %Whatever%\asdf -> WHATEVER\asdf
            return pathForTool.replace(value, envKey);
        }
        return pathForTool;
    }

    private static boolean hasEnvironmentVariable(final String pathForTool) {
        final Matcher matcher = PATTERN_ENVIRONMENT_VARIABLE.matcher(pathForTool);
        // This is true if any pair of percent signs occurs anywhere in the string, even with
        // nothing between them.
        return matcher.find();
    }
}
