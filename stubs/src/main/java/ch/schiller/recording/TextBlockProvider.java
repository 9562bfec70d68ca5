package ch.schiller.recording;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.ETextblockDocumentMimeType;
import ch.schiller.ecg.pdms.model.IAcronymProvider;
import ch.schiller.ui.interpretationeditor.textblock.AcronymTextBlock;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;

import java.util.LinkedHashSet;
import java.util.Set;

import javafx.beans.InvalidationListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Replacement for the missing library type ch.schiller.recording.TextBlockProvider, written from its callers: the text
// blocks offered by an interpretation editor, built from the acronyms of the registered acronym provider of one
// document type, the user's own acronyms and what a subclass adds.
public abstract class TextBlockProvider
{
    /** Domain id of the text blocks made from the user's own acronyms. */
    public static final String CUSTOM_DOMAIN_ID = "custom";

    private static final Logger LOG = LoggerFactory.getLogger(TextBlockProvider.class);

    private final ETextblockDocumentMimeType mimeType;
    private final ObservableList<ITextBlock> textBlocks = FXCollections.observableArrayList();
    private final ObservableList<String> customAcronyms = FXCollections.observableArrayList();

    protected TextBlockProvider(ETextblockDocumentMimeType mimeType)
    {
        this.mimeType = mimeType;
        customAcronyms.addListener((InvalidationListener) observable -> loadTextBlocks());
        loadTextBlocks();
    }

    public ETextblockDocumentMimeType getMimeType()
    {
        return mimeType;
    }

    public ObservableList<ITextBlock> getTextBlocks()
    {
        return textBlocks;
    }

    /** The user's own acronyms; each becomes a text block of its own. */
    public ObservableList<String> getCustomAcronyms()
    {
        return customAcronyms;
    }

    /** Rebuilds the text blocks: acronyms first, then the user's own, then those of the subclass. */
    protected void loadTextBlocks()
    {
        final Set<ITextBlock> merged = new LinkedHashSet<>();
        try
        {
            loadAcronyms(merged);
        }
        catch (RuntimeException e)
        {
            LOG.warn("No acronyms for {}", mimeType, e);
        }
        if (customAcronyms != null)
        {
            for (int i = 0; i < customAcronyms.size(); i++)
            {
                final String text = customAcronyms.get(i);
                if (text != null && !text.isBlank())
                {
                    merged.add(new AcronymTextBlock(CUSTOM_DOMAIN_ID, -(i + 1), text));
                }
            }
        }
        loadAdditionalTextBlocks(merged);
        if (textBlocks != null)
        {
            textBlocks.setAll(merged);
        }
    }

    protected abstract void loadAcronyms(Set<ITextBlock> mergedBlocks);

    /** Subclasses add their own blocks here, for example measurements. */
    protected void loadAdditionalTextBlocks(Set<ITextBlock> mergedBlocks)
    {
    }

    /** The registered acronym provider of the given document type. */
    protected IAcronymProvider findAcronymProvider(ETextblockDocumentMimeType type)
    {
        return ServiceLookup.lookupAll(IAcronymProvider.class).stream().filter(provider -> provider.getMimeType() == type).findFirst()
            .orElseThrow(() -> new IllegalStateException("No acronym provider for " + type));
    }
}
