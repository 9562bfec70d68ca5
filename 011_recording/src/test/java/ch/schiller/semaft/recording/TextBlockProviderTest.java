/*
 * Checks which interpretation text blocks the two providers offer. The SA-ECG provider's list
 * comes from the global acronym whitelist setting plus the user's custom acronyms. The resting ECG
 * provider's list comes from the measurement set it is given. The whitelist is shared state, so
 * the environment starts once and the setting is reset after every test, keeping one test's value
 * from changing another's result.
 */
package ch.schiller.semaft.recording;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.schiller.ecg.data.EECGSignal;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Interpretation text blocks: the whitelisted statements, the user's own acronyms and the measurements. */
class TextBlockProviderTest {

    @BeforeAll
    static void setUp() throws Exception {
        RecordingTestEnv.start();
    }

    @AfterEach
    void resetWhitelist() {
        InterpretationSettings.SAECG_ACRONYMS_WHITELIST.set("");
    }

    /**
     * Reduces the blocks to their texts, in order, so a whole list can be compared with one
     * assertEquals.
     */
    private static List<String> texts(List<ITextBlock> blocks) {
        return blocks.stream().map(ITextBlock::getText).collect(Collectors.toList());
    }

    @Test
    void saEcgBlocksAreTheWhitelistedStatementsAndTheUsersOwn() {
        SaEcgTextBlockProvider provider = new SaEcgTextBlockProvider();
        InterpretationSettings.SAECG_ACRONYMS_WHITELIST.set("4,5");
        // The blank second custom acronym is absent from the expected list, so blank entries are
        // not offered as blocks.
        provider.getCustomAcronyms().setAll("Repeat in 6 months", " ");

        // The two whitelisted statements come first and the user's own text follows them.
        assertEquals(List.of("Late potentials present", "No late potentials", "Repeat in 6 months"), texts(provider.getTextBlocks()));

        // With the none value the whitelist contributes nothing and only the user's own text
        // remains.
        InterpretationSettings.SAECG_ACRONYMS_WHITELIST.set(InterpretationSettings.ACRONYMS_WHITELIST_NONE);
        assertEquals(List.of("Repeat in 6 months"), texts(provider.getTextBlocks()));
    }

    @Test
    void restingEcgOffersOneBlockPerMeasurement() {
        RecgTextBlockProvider provider = new RecgTextBlockProvider();
        IMutableMeasurementSet set = IMutableMeasurementSet.create();
        set.put(new Measurement(EECGSignal.ECG_I, EResolution.MILLI, 120));
        set.put(new Measurement(EECGSignal.ECG_II, EResolution.MILLI, 80));

        // A read-only copy of the set is handed over; its two measurements give two blocks.
        provider.measurementsProperty().set(set.cloneReadOnly());

        assertEquals(2, provider.getTextBlocks().size());
    }
}
