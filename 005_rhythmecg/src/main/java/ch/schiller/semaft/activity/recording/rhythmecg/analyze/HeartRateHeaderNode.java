/*
 * Builds a content header that pairs a translated header label with a heart rate chart as its
 * content. The chart's trend property is passed straight through, so callers feed the plotted
 * samples directly into the chart.
 */
package ch.schiller.semaft.activity.recording.rhythmecg.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.sample.IImmutableSampleList2D;
import ch.schiller.ui.chart.HeartRateChart;
import ch.schiller.ui.contentheader.IContentHeaderNode;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;

/**
 * A content header node with a translated header label and a heart rate chart as content.
 */
public class HeartRateHeaderNode implements IContentHeaderNode {
  private final HBox header;
  private final HeartRateChart chart;

  public HeartRateHeaderNode() {
    chart = new HeartRateChart();
    header = new HBox(new Label(I18N.translate(HeartRateHeaderNode.class, "HeartRateHeaderNode.HeaderText")));
  }

  @Override
  public HBox getHeader() {
    return header;
  }

  @Override
  public Region getContent() {
    return chart;
  }

  /**
   * Returns the chart's own property rather than a copy held by this node, so a value set here is
   * the one the chart holds.
   */
  public ObjectProperty<IImmutableSampleList2D> hrTrendProperty() {
    return chart.hrTrendProperty();
  }

}
