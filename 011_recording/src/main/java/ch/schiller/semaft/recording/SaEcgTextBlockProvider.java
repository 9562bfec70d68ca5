/*
 * Supplies the interpretation text blocks for SaECG documents, which consist only of the acronyms
 * selected by the SaECG whitelist setting; changing that setting triggers the inherited
 * loadTextBlocks.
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
 * The {@link TextBlockProvider} for SaECG recordings/documents. This provider only adds the acronyms selected in the SaECG acronym whitelist.
 */
public final class SaEcgTextBlockProvider extends TextBlockProvider {

    public SaEcgTextBlockProvider() {
        super(ETextblockDocumentMimeType.SAECG);

        // The listener is registered on a static setting, so every provider instance reloads when
        // the SaECG whitelist changes.
        InterpretationSettings.SAECG_ACRONYMS_WHITELIST.addListener(e -> loadTextBlocks());
    }

    @Override
    protected void loadAcronyms(final Set<ITextBlock> mergedBlocks) {

        final List<Integer> selected = InterpretationSettings.getSelectedAcronyms(InterpretationSettings.SAECG_ACRONYMS_WHITELIST, ETextblockDocumentMimeType.SAECG);
        final Map<Integer, String> acronyms = findAcronymProvider(getMimeType()).getTextBlockMap(Locale.getDefault());

        // A whitelist value of NONE adds no acronyms, regardless of what the selected list
        // contains.
        if ("NONE".equals(InterpretationSettings.SAECG_ACRONYMS_WHITELIST.get()))
            return;

        // Each acronym of the default-locale map is added only if its key is in the selected list,
        // tagged with the provider's domain id.
        for (final Map.Entry<Integer, String> acronym : acronyms.entrySet()) {
            if (selected.contains(acronym.getKey()))
                mergedBlocks.add(new AcronymTextBlock(findAcronymProvider(getMimeType()).getDomainId(), acronym.getKey(), acronym.getValue()));

        }

    }
}
