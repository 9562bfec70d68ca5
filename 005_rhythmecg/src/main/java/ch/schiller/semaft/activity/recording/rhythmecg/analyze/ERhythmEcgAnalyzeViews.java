/*
 * Lists the views of the rhythm ECG analyze activity as workflow view types, each with a stable
 * key and a translated display name.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.analyze;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ERhythmEcgAnalyzeViews implements ViewType {
  Rhythm1xNView, Rhythm2xNView, RhythmView, RecordingDetailView, PdfView, EventView;

  @Override
  public String getKey() {
    // Yields keys such as "ERhythmEcgAnalyzeViews.PdfView", which the layout defaults store, so
    // renaming a constant changes its stored key.
    return "ERhythmEcgAnalyzeViews." + this.name();
  }

  @Override
  public String getDisplayName() {
    return EnumTranslator.translate(this);
  }

}
