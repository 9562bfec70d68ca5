/*
 * Configures the shared event header with a translated title and the global event table layout
 * setting. Its columns are time and two text columns, in that order.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.recording.analyze.EventHeaderNode;
import ch.schiller.semaft.recording.analyze.EventSettings;
import ch.schiller.ui.event.EEventTableColumnDefinition;

public final class RhythmEcgEventHeaderNode extends EventHeaderNode {

  public RhythmEcgEventHeaderNode() {
    super(I18N.translate(RhythmEcgEventHeaderNode.class, "RhythmEcgEventHeaderNode.Header.Text"),
        EventSettings.EVENT_HEADER_TABLE_LAYOUT,//
        EEventTableColumnDefinition.Time, EEventTableColumnDefinition.Text1, EEventTableColumnDefinition.Text2);
  }
}
