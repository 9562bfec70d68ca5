/*
 * Supplies the interpretation text blocks for RECG documents. These are the acronyms that the RECG
 * whitelist setting selects, minus three athlete ECG classification codes, plus one measurement
 * block for each measurement in the set held by measurementsProperty. Assigning a new measurement
 * set or changing the whitelist setting triggers the inherited loadTextBlocks, and the two
 * overrides each add their blocks to the shared mergedBlocks set.
 */
package ch.schiller.semaft.recording;

import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;
import ch.schiller.ecg.pdms.model.ETextblockDocumentMimeType;
import ch.schiller.recording.TextBlockProvider;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.ui.interpretationeditor.textblock.AcronymTextBlock;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.interpretationeditor.textblock.MeasurementTextBlock;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

/**
 * This extension to {@link TextBlockProvider} adds textblocks specific to RecgRecordings: the whitelisted acronyms and the measurements set in
 * {@link #measurementsProperty()}.
 */
public final class RecgTextBlockProvider extends TextBlockProvider {

    private static final int NORMAL_ECG_IN_ATHLETES = 61457;
    private static final int BORDERLINE_ECG_IN_ATHLETES = 61459;
    private static final int ABNORMAL_ECG_IN_ATHLETES = 61461;

    /**
     * Holds the measurement set of the current recording; while it is null, no measurement blocks
     * are added.
     */
    private final ObjectProperty<IImmutableMeasurementSet> measurements = new SimpleObjectProperty<>();

    public RecgTextBlockProvider() {
        super(ETextblockDocumentMimeType.RECG);

        // Reloads the blocks whenever a different measurement set is assigned, so the offered
        // measurements follow the displayed recording.
        measurements.addListener(e -> loadTextBlocks());
        InterpretationSettings.RECG_ACRONYMS_WHITELIST.addListener(e -> loadTextBlocks());

    }

    public ObjectProperty<IImmutableMeasurementSet> measurementsProperty() {
        return measurements;
    }

    @Override
    protected void loadAcronyms(final Set<ITextBlock> mergedBlocks) {

        final List<Integer> selected = InterpretationSettings.getSelectedAcronyms(InterpretationSettings.RECG_ACRONYMS_WHITELIST, ETextblockDocumentMimeType.RECG);
        // Looks up the acronym provider for the RECG mime type and takes its id-to-text map in the
        // default locale; the same provider also supplies the domain id attached to each acronym
        // block.
        final Map<Integer, String> acronyms = findAcronymProvider(getMimeType()).getTextBlockMap(Locale.getDefault());

        // A whitelist value of NONE adds no acronyms at all, whatever the selected list holds;
        // otherwise a key must be both selected and not one of the three athlete codes.
        if ("NONE".equals(InterpretationSettings.RECG_ACRONYMS_WHITELIST.get()))
            return;

        // the athlete ECG classifications are never offered as acronyms
        for (final Map.Entry<Integer, String> acronym : acronyms.entrySet())
            if (acronym.getKey() != NORMAL_ECG_IN_ATHLETES && acronym.getKey() != BORDERLINE_ECG_IN_ATHLETES && acronym.getKey() != ABNORMAL_ECG_IN_ATHLETES)
                if (selected.contains(acronym.getKey()))
                    mergedBlocks.add(new AcronymTextBlock(findAcronymProvider(getMimeType()).getDomainId(), acronym.getKey(), acronym.getValue()));

    }

    @Override
    protected void loadAdditionalTextBlocks(final Set<ITextBlock> mergedBlocks) {
        if (measurements != null && measurements.get() != null) {
            addMeasurements((IMeasurementSet) measurements.get(), mergedBlocks);
        }
    }

    /**
     * Adds a MeasurementTextBlock carrying each measurement's signal and value, in the order the
     * set iterates.
     */
    private void addMeasurements(final IMeasurementSet measurements, final Set<ITextBlock> mergedBlocks) {
        for (final Measurement measurement : measurements) {
            mergedBlocks.add(new MeasurementTextBlock(measurement.getSignal(), measurement.getValue()));
        }
    }
}
