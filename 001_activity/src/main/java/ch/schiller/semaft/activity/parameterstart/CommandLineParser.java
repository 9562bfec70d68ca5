/*
 * Turns the application's start arguments into a StartParameter, or ends the process after showing
 * a help dialog. parseStartupParameters calls createStartParameter, which rewrites legacy
 * slash-style tokens into dash-style options (replaceLegacyArgs), parses them with Apache Commons
 * CLI and stores the result in the commandLine field. It then checks which options may be combined
 * (checkCommandlineValid) before building the value object. hasParameter, getParameterValue and
 * countOption all read commandLine, so they are only usable after setParams has run for the
 * current argument list.
 */
package ch.schiller.semaft.activity.parameterstart;

import ch.schiller.commons.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parser for the command line
 */
public final class CommandLineParser {

    private static final Logger LOG = LoggerFactory.getLogger(CommandLineParser.class);

    /**
     * Parsed result of the most recent setParams call; each new parse replaces it.
     */
    private CommandLine commandLine;

    /**
     * Set while rewriting arguments when a /u: token was seen, so validation can reject a legacy
     * credential pair mixed with explicit -user or -password options.
     */
    private boolean legacyUsernamePasswordUsed;

    private void setParams(String[] arguments) throws ParseException {
        org.apache.commons.cli.CommandLineParser parser = new GnuParser();
        // Legacy tokens must be rewritten before parsing, because the option set only declares the
        // dash-style names and the slash forms would otherwise be treated as unknown input.
        commandLine = parser.parse(getAvailableOptions(), replaceLegacyArgs(arguments));
    }

    /**
     * Rules are checked in order and the first that fails throws, so only one message reaches the
     * user even if several combinations are wrong.
     */
    void checkCommandlineValid() throws ParseException {
        if (hasParameter(EParameter.Username) && !hasParameter(EParameter.Password)) {
            throw new ParseException("Start param <password> is missing");
        }
        else if (hasParameter(EParameter.Password) && !hasParameter(EParameter.Username)) {
            throw new ParseException("Start param <username> is missing");
        }
        else if (hasParameter(EParameter.RecordingDateTime) && !hasParameter(EParameter.PatientID)) {
            throw new ParseException("Start param <patient> id is missing");
        }
        else if (hasParameter(EParameter.Latest) && !hasParameter(EParameter.PatientID)) {
            throw new ParseException("Start param <patient> id is missing");
        }
        else if (hasParameter(EParameter.OrderID) && (hasParameter(EParameter.PatientID) || hasParameter(EParameter.RecordingDateTime) || hasParameter(EParameter.Latest) || hasParameter(EParameter.RecordingUUID))) {
            throw new ParseException("OrderId cannot have patientid, examdatetime, latest or recordinguuid as start param at the same time");
        }
        else if (hasParameter(EParameter.RecordingUUID) && (hasParameter(EParameter.PatientID) || hasParameter(EParameter.RecordingDateTime) || hasParameter(EParameter.Latest) || hasParameter(EParameter.OrderID))) {
            throw new ParseException("RecordingUUID cannot have patientid, examdatetime or recordinguuid as start param at the same time");
        }
        else if (legacyUsernamePasswordUsed && (countOption(EParameter.Username) > 1 || countOption(EParameter.Password) > 1)) {
            throw new ParseException("Legacy username startparam is not working with username or password");
        }
    }

    String getParameterValue(EParameter parameter) {
        return commandLine.getOptionValue(parameter.getArgumentName());
    }

    boolean hasParameter(EParameter parameter) {
        return commandLine.hasOption(parameter.getArgumentName());
    }

    /**
     * Counts how many times an option appears among the parsed options by comparing its short
     * name, because hasParameter only reports whether it is present at all.
     */
    private int countOption(EParameter parameter) {
        int count = 0;
        for (Option option : commandLine.getOptions()) {
            if (parameter.getArgumentName().equals(option.getOpt())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Walks the raw arguments once, copying unknown tokens unchanged and expanding legacy ones
     * into option/value pairs. skipNextIdx drops a token that an earlier branch has already used
     * as its value. Example: "/u:" followed by "usr,pwd" becomes "-user usr -password pwd".
     */
    private String[] replaceLegacyArgs(String[] args) throws ParseException {
        List<String> newArgs = new ArrayList<>();
        // Reset on every call so a flag from an earlier parse does not carry over.
        legacyUsernamePasswordUsed = false;
        boolean skipNextIdx = false;
        for (int idx = 0; idx < args.length; idx++) {

            if (skipNextIdx) {
                skipNextIdx = false;
            }
            else {
                String arg = args[idx];
                if (Strings.startsWithIgnoreCase(arg, EParameter.LegacyPatientID.getArgumentName())) {
                    newArgs.addAll(convertLegacyPatientIdArgument(arg));
                }
                else if (arg.compareToIgnoreCase(EParameter.LegacyRecordingDateTime.getArgumentName()) == 0) {
                    newArgs.add('-' + EParameter.RecordingDateTime.getArgumentName());
                    skipNextIdx = true;
                    if (idx + 1 < args.length) {
                        String recordingDateTime = args[idx + 1];
                        // Commas stand in for the space, so "yyyyMMdd,HHmmss" arrives as "yyyyMMdd
                        // HHmmss", which is the first format StartParameter accepts.
                        newArgs.add(recordingDateTime.replace(',', ' '));
                    }
                }
                else if (Strings.startsWithIgnoreCase(arg, EParameter.LegacyRecordingDateTime.getArgumentName())) {
                    // The value starts right after the matched prefix, so "/d:yyyyMMdd,HHmmss"
                    // yields "yyyyMMdd HHmmss".
                    int endIdx = Strings.indexOfIgnoreCase(arg, EParameter.LegacyRecordingDateTime.getArgumentName()) + EParameter.LegacyRecordingDateTime.getArgumentName().length();
                    String recordingDateTime = arg.substring(endIdx, arg.length());
                    newArgs.add('-' + EParameter.RecordingDateTime.getArgumentName());
                    newArgs.add(recordingDateTime.replace(',', ' '));
                }
                else if (arg.compareToIgnoreCase(EParameter.LegacyUsernamePassword.getArgumentName()) == 0) {
                    legacyUsernamePasswordUsed = true;
                    skipNextIdx = true;
                    // When "/u:" is the last argument, the value passed on does not split into two
                    // parts, so the conversion below throws.
                    String usernameAndPassword = idx + 1 < args.length ? args[idx + 1] : "";
                    newArgs.addAll(convertLegacyUsernameAndPassword(usernameAndPassword));
                }
                else if (Strings.startsWithIgnoreCase(arg, EParameter.LegacyUsernamePassword.getArgumentName())) {
                    legacyUsernamePasswordUsed = true;
                    String usernameAndPassword = arg.substring(EParameter.LegacyUsernamePassword.getArgumentName().length());
                    newArgs.addAll(convertLegacyUsernameAndPassword(usernameAndPassword));
                }
                else {
                    newArgs.add(arg);
                }
            }
        }

        return newArgs.toArray(new String[newArgs.size()]);
    }

    /**
     * Emits the -patientid flag and adds the text after "/i:" as its value only if there is some.
     * With "/i:" alone, the next argument is not consumed here, so it is left to serve as the
     * option's value.
     */
    private List<String> convertLegacyPatientIdArgument(String argument) {
        List<String> result = new ArrayList<>();
        result.add('-' + EParameter.PatientID.getArgumentName());
        String patientId = argument.substring(EParameter.LegacyPatientID.getArgumentName().length());
        if (!patientId.isEmpty()) {
            result.add(patientId);
        }
        return result;
    }

    private List<String> convertLegacyUsernameAndPassword(String usernamePassword) throws ParseException {
        List<String> result = new ArrayList<>();
        // The split must give exactly two parts: "a,b,c" gives three, and "a," gives one because
        // split drops trailing empty strings. Both throw.
        final String[] splittedUserAuthentication = usernamePassword.split(",");
        if (splittedUserAuthentication.length != 2) {
            throw new ParseException("Username and password must be provided, separated by a comma");
        }
        result.add('-' + EParameter.Username.getArgumentName());
        result.add(splittedUserAuthentication[0]);
        result.add('-' + EParameter.Password.getArgumentName());
        result.add(splittedUserAuthentication[1]);
        return result;
    }

    /**
     * Defines every option the parser accepts. The second argument says whether the option takes a
     * value: help, h, latest and import are plain flags.
     */
    private Options getAvailableOptions() {
        Options options = new Options();

        options.addOption(EParameter.Help.getArgumentName(), false, EParameter.Help.getHelp());
        options.addOption(EParameter.H.getArgumentName(), false, EParameter.H.getHelp());
        options.addOption(EParameter.DomainID.getArgumentName(), true, EParameter.DomainID.getHelp());
        options.addOption(EParameter.Username.getArgumentName(), true, EParameter.Username.getHelp());
        options.addOption(EParameter.Password.getArgumentName(), true, EParameter.Password.getHelp());
        options.addOption(EParameter.RecordingUUID.getArgumentName(), true, EParameter.RecordingUUID.getHelp());
        options.addOption(EParameter.PatientID.getArgumentName(), true, EParameter.PatientID.getHelp());
        options.addOption(EParameter.RecordingDateTime.getArgumentName(), true, EParameter.RecordingDateTime.getHelp());
        options.addOption(EParameter.Latest.getArgumentName(), false, EParameter.Latest.getHelp());
        options.addOption(EParameter.OrderID.getArgumentName(), true, EParameter.OrderID.getHelp());
        options.addOption(EParameter.Import.getArgumentName(), false, EParameter.Import.getHelp());

        return options;
    }

    /**
     * Creates {@link StartParameter} object
     *
     * @param parameters the parameters
     * @return {@link StartParameter} object
     * @throws ParseException Parsing the command line fails
     */
    StartParameter createStartParameter(List<String> parameters) throws ParseException {
        // An empty argument list means a normal start without parameters, so parsing is skipped
        // and null is returned.
        if (parameters.isEmpty()) {
            return null;
        }

        setParams(parameters.toArray(new String[parameters.size()]));

        // A help request is answered before validation, so help is shown even when other arguments
        // would be invalid.
        if (hasParameter(EParameter.Help) || hasParameter(EParameter.H)) {
            return new StartParameter();
        }

        checkCommandlineValid();

        // The constructor parses the exam date/time and can throw ParseException, which travels
        // the same error path as a parse failure.
        return new StartParameter(getParameterValue(EParameter.DomainID),
                getParameterValue(EParameter.Username),
                getParameterValue(EParameter.Password),
                getParameterValue(EParameter.RecordingUUID),
                getParameterValue(EParameter.PatientID),
                getParameterValue(EParameter.RecordingDateTime),
                hasParameter(EParameter.Latest),
                getParameterValue(EParameter.OrderID),
                hasParameter(EParameter.Import));
    }

    /**
     * Parses the given startup parameter
     *
     * @param parameters the application start parameter
     * @return the parsed {@link StartParameter} object
     */
    public StartParameter parseStartupParameters(List<String> parameters) {
        // Both help and any failure (parse errors and invalid combinations included) open the help
        // dialog and then exit with status 0. Only a successful parse, or an empty list, returns
        // to the caller.
        try {
            StartParameter startParameter = createStartParameter(parameters);
            if (startParameter != null && startParameter.doShowHelp()) {
                new ParamStartHelpDialog(null).showAndWait();
                System.exit(0);
            }
            return startParameter;
        }
        catch (Exception ex) {
            // show help dialog
            LOG.error("Error parsing command line", ex);
            // The exception message is shown as the error line above the option list.
            new ParamStartHelpDialog(ex.getMessage()).showAndWait();
            System.exit(0);
        }
        return null;
    }
}
