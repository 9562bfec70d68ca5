/*
 * Event header panel with a translated title that shows the Time, Type, Text1 and Text2 columns
 * using the user-level layout from RescueEventTableSettings, and asks its container to always grow
 * it.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.semaft.recording.analyze.EventHeaderNode;
import ch.schiller.ui.event.EEventTableColumnDefinition;

import javafx.scene.layout.Priority;

public final class RescueEventHeaderNode extends EventHeaderNode {

    public RescueEventHeaderNode() {
        super(I18N.translate(RescueEventHeaderNode.class, "RescueEventHeaderNode.Header.Text"), 
                RescueEventTableSettings.EVENT_HEADER_TABLE_LAYOUT, EEventTableColumnDefinition.Time, 
                EEventTableColumnDefinition.Type, EEventTableColumnDefinition.Text1, EEventTableColumnDefinition.Text2);
    }

    @Override
    public Priority getGrowPriority() {
        return Priority.ALWAYS;
    }
}
