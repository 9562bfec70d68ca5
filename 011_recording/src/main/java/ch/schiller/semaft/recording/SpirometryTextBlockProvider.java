/*
 * Supplies the interpretation text blocks for spirometry documents: this class adds only the
 * acronyms that the spirometry whitelist setting selects, and any change to that setting triggers
 * the inherited loadTextBlocks.
 */
package ch.schiller.semaft.recording;

import ch.schiller.ecg.pdms.model.ETextblockDocumentMimeType;
import ch.schiller.recording.TextBlockProvider;
import ch.schiller.semaft.settings.interpretation.InterpretationSettings;
import ch.schiller.ui.interpretationeditor.textblock.AcronymTextBlock;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This extension to {@link TextBlockProvider} adds textblocks specific to SpirometryRecordings.
 */
public final class SpirometryTextBlockProvider extends TextBlockProvider {

    public SpirometryTextBlockProvider() {
        super(ETextblockDocumentMimeType.SPIROMETRY);

        // The setting is a static field shared by all instances, so each spirometry provider
        // reloads its blocks when the whitelist changes.
        InterpretationSettings.SPIROMETRY_ACRONYMS_WHITELIST.addListener(e -> loadTextBlocks());
    }

    @Override
    protected void loadAcronyms(final Set<ITextBlock> mergedBlocks) {

        final List<Integer> selected = InterpretationSettings.getSelectedAcronyms(InterpretationSettings.SPIROMETRY_ACRONYMS_WHITELIST,
                ETextblockDocumentMimeType.SPIROMETRY);
        final Map<Integer, String> acronyms = findAcronymProvider(getMimeType()).getTextBlockMap(Locale.getDefault());

        // The value NONE stops the method before any acronym is added, even if the selected list
        // is not empty.
        if ("NONE".equals(InterpretationSettings.SPIROMETRY_ACRONYMS_WHITELIST.get()))
            return;

        // Keeps only acronyms whose key appears in the selected list, wrapping each with the
        // provider's domain id, its key and its localized text.
        for (final Map.Entry<Integer, String> acronym : acronyms.entrySet()) {
            if (selected.contains(acronym.getKey()))
                mergedBlocks.add(new AcronymTextBlock(findAcronymProvider(getMimeType()).getDomainId(), acronym.getKey(), acronym.getValue()));
        }

    }
}
