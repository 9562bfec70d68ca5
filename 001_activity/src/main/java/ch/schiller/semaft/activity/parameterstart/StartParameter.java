/*
 * Holds the immutable result of parsing the start arguments: credentials, domain, the values that
 * pick a recording and the latest/import flags. The no-argument constructor marks a help request
 * with every other value empty. The full constructor converts the exam date/time text into a
 * ZonedDateTime and can throw ParseException, which CommandLineParser reports through the help
 * dialog.
 */
package ch.schiller.semaft.activity.parameterstart;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.apache.commons.cli.ParseException;

/**
 * Start parameter of the application
 */
public final class StartParameter {

    /**
     * Both patterns are tried in order: first with a space between date and time, then with none,
     * so "yyyyMMdd HHmmss" and "yyyyMMddHHmmss" are both accepted.
     */
    private static final DateTimeFormatter RECORDING_DATE_TIME_FORMAT1 = DateTimeFormatter.ofPattern("yyyyMMdd HHmmss");
    private static final DateTimeFormatter RECORDING_DATE_TIME_FORMAT2 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final String domainId;
    private final String username;
    private final String password;
    private final String recordingUUID;
    private final String patientId;
    private final ZonedDateTime recordingDateTime;
    private final boolean latest;
    private final String orderId;
    private final boolean importParam;
    private final boolean showHelp;

    /**
     * Used only to signal help. doShowHelp returns true and every other getter returns null or
     * false.
     */
    public StartParameter() {
        domainId = null;
        username = null;
        password = null;
        recordingUUID = null;
        patientId = null;
        recordingDateTime = null;
        latest = false;
        orderId = null;
        importParam = false;
        showHelp = true;
    }

    /**
     * The date is parsed here, so a bad examdatetime stops construction instead of leaving a
     * half-built object.
     */
    public StartParameter(String domainId, String username, String password, String recordingUUID, String patientId, String recordingDateTime, boolean latest, String orderId, boolean importParam) throws ParseException {
        this.domainId = domainId;
        this.username = username;
        this.password = password;
        this.recordingUUID = recordingUUID;
        this.patientId = patientId;
        this.recordingDateTime = parseRecordingDateTime(recordingDateTime);
        this.latest = latest;
        this.orderId = orderId;
        this.importParam = importParam;
        showHelp = false;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getRecordingUUID() {
        return recordingUUID;
    }

    public String getPatientId() {
        return patientId;
    }

    public ZonedDateTime getRecordingDateTime() {
        return recordingDateTime;
    }

    public boolean hasLatest() {
        return latest;
    }

    public String getOrderId() {
        return orderId;
    }

    public boolean hasImportParam() {
        return importParam;
    }

    public boolean doShowHelp() {
        return showHelp;
    }

    /**
     * Null passes through as null because examdatetime is optional. Text that matches neither
     * format throws ParseException, whose message includes the parser's own reason.
     */
    public ZonedDateTime parseRecordingDateTime(String recordingDateTime) throws ParseException {
        if (recordingDateTime == null) {
            return null;
        }

        try {
            // The local value is placed in the JVM's default time zone, so the same argument
            // yields different instants on machines in different zones.
            return LocalDateTime.parse(recordingDateTime, RECORDING_DATE_TIME_FORMAT1).atZone(ZoneId.systemDefault());
        }
        catch (DateTimeParseException ignored) {
            // fall back to the format without separator
        }

        try {
            return LocalDateTime.parse(recordingDateTime, RECORDING_DATE_TIME_FORMAT2).atZone(ZoneId.systemDefault());
        }
        catch (DateTimeParseException e) {
            throw new ParseException("Examdatetime not valid: " + e.getMessage());
        }
    }
}
