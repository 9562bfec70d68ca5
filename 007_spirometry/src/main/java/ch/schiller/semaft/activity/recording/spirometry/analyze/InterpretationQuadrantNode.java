/*
 * Wraps a quadrant chart as a content-header node, with a translated title label as the header and
 * the chart itself as the content. Each property accessor hands out the chart's own property, so
 * callers bind the pre and post values (Fev10, FvcPred, Fvc, Svc) straight onto the chart with no
 * copy in between.
 */
package ch.schiller.semaft.activity.recording.spirometry.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.recording.spiro.chart.QuadrantChart;
import ch.schiller.ui.contentheader.IContentHeaderNode;

import javafx.beans.property.DoubleProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

class InterpretationQuadrantNode implements IContentHeaderNode {

    private final HBox header;
    private final QuadrantChart chart;

    public InterpretationQuadrantNode() {
        // The title is looked up with this class as translation context and a key prefixed by the
        // class name.
        header = new HBox(new Label(I18N.translate(InterpretationQuadrantNode.class, "InterpretationQuadrantNode.Title")));
        chart = new QuadrantChart();
    }

    public HBox getHeader() {
        return header;
    }

    public Region getContent() {
        return chart;
    }

    /**
     * Returns the chart's property itself, so a binding on it drives the chart directly; the other
     * seven accessors work the same way.
     */
    public DoubleProperty preFev10ValueProperty() {
        return chart.preFev10ValueProperty();
    }

    public DoubleProperty preFvcPredValueProperty() {
        return chart.preFvcPredValueProperty();
    }

    public DoubleProperty preFvcValueProperty() {
        return chart.preFvcValueProperty();
    }

    public DoubleProperty preSvcValueProperty() {
        return chart.preSvcValueProperty();
    }

    public DoubleProperty postFev10ValueProperty() {
        return chart.postFev10ValueProperty();
    }

    public DoubleProperty postFvcPredValueProperty() {
        return chart.postFvcPredValueProperty();
    }

    public DoubleProperty postFvcValueProperty() {
        return chart.postFvcValueProperty();
    }

    public DoubleProperty postSvcValueProperty() {
        return chart.postSvcValueProperty();
    }

}
