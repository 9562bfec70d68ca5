/*
 * Adapts a quality node, built for the given pre and post step types, to the content-header
 * interface. The event list and age properties are the node's own, so binding them feeds the
 * quality display; there is no header, only content with the shared header-node style.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.ecg.pdms.model.ESpirometryStepType;
import ch.schiller.recording.spiro.ui.QualityNode;
import ch.schiller.ui.contentheader.IContentHeaderNode;

import java.time.Period;

import javafx.beans.property.ObjectProperty;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

public final class QualityHeaderNode implements IContentHeaderNode {

    private final QualityNode content;

    public QualityHeaderNode(final ESpirometryStepType preStepType, final ESpirometryStepType postStepType) {
        this.content = new QualityNode(preStepType, postStepType);
    }

    public ObjectProperty<IEventList> eventsProperty() {
        return content.eventsProperty();
    }

    public ObjectProperty<Period> ageProperty() {
        return content.ageProperty();
    }

    @Override
    public HBox getHeader() {
        // Null means this node has no header row.
        return null;
    }

    @Override
    public Region getContent() {
        return content;
    }

    @Override
    public String getContentStyleClass() {
        return "header-node";
    }

}
