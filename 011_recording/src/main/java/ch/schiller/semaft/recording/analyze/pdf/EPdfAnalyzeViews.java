/*
 * Defines the two views of the PDF analysis screen; each key is "EPdfAnalyzeViews." plus the
 * constant name, and the display name comes from EnumTranslator.
 */
package ch.schiller.semaft.recording.analyze.pdf;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum EPdfAnalyzeViews implements ViewType
{
    RecordingDetailView,
    PdfView;

    @Override
    public String getKey()
    {
        return "EPdfAnalyzeViews." + name();
    }

    @Override
    public String getDisplayName()
    {
        return EnumTranslator.translate(this);
    }

}
