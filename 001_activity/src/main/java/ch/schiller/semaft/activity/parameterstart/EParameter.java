/*
 * Lists each recognised start option with its name and help text. The names are used without a
 * dash when options are declared and looked up, and with one added when legacy tokens are
 * rewritten. The three Legacy entries are never declared as options: their names, including slash
 * and colon, are matched literally as prefixes by CommandLineParser. ParamStartHelpDialog lists
 * every entry except Help and H, in declaration order.
 */
package ch.schiller.semaft.activity.parameterstart;

public enum EParameter {
    Help("help", "Print this message"),
    H("h", "Print this message"),
    Username("user", "Optional: Username to execute the desired operation."),
    Password("password", "Optional: Password to execute the desired operation."),
    RecordingUUID("recordinguuid", "Optional: Recording Unique Identifier."),
    PatientID("patientid", "Optional: Patient ID for the desired operation."),
    RecordingDateTime("examdatetime", "Optional: Recording Date/Time to open the recording. Required format: \"yyyymmdd hhmmss\" or \"yyyymmddhhmmss\""),
    Latest("latest", "Optional: Opens the latest recording of a patient."),
    OrderID("orderid", "Optional: Recording Order ID to open the recording."),
    DomainID("domainid", "Optional: Domain ID to execute the application in defined domain."),
    Import("import", "Optional: Import gdt, sema2 or semaxml from import folder. Only works if import is correctly configured in settings."),

    // Legacy
    LegacyUsernamePassword("/u:", "Legacy: Username to execute the desired operation."),
    LegacyPatientID("/i:", "Legacy: Patient ID for the desired operation."),
    LegacyRecordingDateTime("/d:", "Legacy: Recording Date/Time to open the recording. Required format: \"yyyymmdd hhmmss\"");

    private final String argumentName;
    private final String help;

    EParameter(String argumentName, String help) {
        this.argumentName = argumentName;
        this.help = help;
    }

    public String getArgumentName() {
        return argumentName;
    }

    public String getHelp() {
        return help;
    }
}
