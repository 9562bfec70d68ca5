/*
 * Checks CommandLineParser in two ways. parseStartupParameters must read legacy slash arguments
 * into a StartParameter. createStartParameter must refuse conflicting or incomplete sets with
 * ParseException unless help is asked for.
 */
package ch.schiller.semaft.activity.parameterstart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.commons.cli.ParseException;
import org.junit.jupiter.api.Test;

/** The program's start parameters, legacy forms included, and the rules they must keep. */
class CommandLineParserTest {

    @Test
    void legacyArgumentsGiveTheRecordingToOpen() {
        // The legacy /d option's value follows as a separate argument, date then time as digits
        // joined by a comma; /u carries user and password split at the comma.
        StartParameter start = new CommandLineParser().parseStartupParameters(
            List.of("/I:4711", "/d:", "20261214,101500", "/u:anna,secret", "-domainid", "ward3"));

        assertEquals("4711", start.getPatientId());
        assertEquals(LocalDateTime.of(2026, 12, 14, 10, 15, 0), start.getRecordingDateTime().toLocalDateTime());
        assertEquals("anna", start.getUsername());
        assertEquals("secret", start.getPassword());
        assertEquals("ward3", start.getDomainId());
        // An empty argument list gives null, not an empty StartParameter.
        assertNull(new CommandLineParser().parseStartupParameters(List.of()));
    }

    @Test
    void conflictingOrIncompleteParametersAreRefused() throws Exception {
        CommandLineParser parser = new CommandLineParser();
        // Each of the five sets below must be refused: a user alone, -latest alone, an order id
        // together with a patient id, a legacy /u without a comma, and a patient id with an exam
        // date-time given as a date only.
        assertThrows(ParseException.class, () -> parser.createStartParameter(List.of("-user", "anna")));
        assertThrows(ParseException.class, () -> parser.createStartParameter(List.of("-latest")));
        assertThrows(ParseException.class, () -> parser.createStartParameter(List.of("-orderid", "7", "-patientid", "1")));
        assertThrows(ParseException.class, () -> parser.createStartParameter(List.of("/u:anna")));
        assertThrows(ParseException.class, () -> parser.createStartParameter(List.of("-patientid", "1", "-examdatetime", "2026-12-14")));
        // help wins over the rules
        assertTrue(parser.createStartParameter(List.of("-h", "-user", "anna")).doShowHelp());
    }
}
