package ch.schiller.recording.spiro.interpretation;

import ch.schiller.ecg.pdms.model.ERecordingType;
import ch.schiller.ui.interpretationeditor.textblock.IPlaceholder;
import ch.schiller.ui.interpretationeditor.textblock.IPlaceholderProvider;
import ch.schiller.ui.interpretationeditor.textblock.ITextBlock;
import ch.schiller.ui.interpretationeditor.textblock.factory.PlaceholderTextBlockFactory;

import java.util.Arrays;
import java.util.Collection;

// Replacement for the missing library type ch.schiller.recording.spiro.interpretation.SpirometryPlaceholderProvider,
// written from its callers. The values of a spirometry that its templates can name: the best pre and post values.
public class SpirometryPlaceholderProvider implements IPlaceholderProvider
{
    @Override
    public ERecordingType getRecordingType()
    {
        return Enum.valueOf(ERecordingType.class, "Spirometry");
    }

    @Override
    public Collection<ESpirometryPlaceholder> getPlaceholders()
    {
        return Arrays.asList(ESpirometryPlaceholder.values());
    }

    @Override
    public ITextBlock createTextBlock(IPlaceholder placeholder)
    {
        return new PlaceholderTextBlockFactory().create(placeholder);
    }

    /**
     * The spirometry values a template can name.
     */
    public enum ESpirometryPlaceholder implements IPlaceholder
    {
        PRE_FVC,
        PRE_FEV1,
        PRE_FEV1_FVC,
        PRE_PEF,
        PRE_FEF25_75,
        POST_FVC,
        POST_FEV1,
        POST_FEV1_FVC,
        POST_PEF,
        POST_FEF25_75,
        SVC,
        MVV;

        @Override
        public String getKey()
        {
            return name();
        }
    }
}
