package ch.schiller.semaft.activity.recording.rescue.analyze;

import javafx.scene.shape.Line;

/**
 * A vertical time line of the graph.
 *
 */
public class VerticalLine extends Line {

  private final int timeInSeconds;

  /**
   * Constructor.
   * @param timeInSeconds the time (in seconds) of the vertical line.
   */
  public VerticalLine(final int timeInSeconds) {
    super();
    this.timeInSeconds = timeInSeconds;
    // Multiples of 15 seconds, such as 0, 15 and 30, get the main style. Every other second gets
    // the additional style.
    if (timeInSeconds % 15 == 0) {
      this.getStyleClass().add("main-timeline");
    } else {
      this.getStyleClass().add("additional-timeline");
    }
  }

  public int getTimeInSeconds() {
    return timeInSeconds;
  }

}
