/*
 * A manually driven Clock for testing an exercise protocol runner: time stands still at the
 * construction instant and moves only when a button or increaseClock adds milliseconds. The
 * constructor opens its own window showing the current instant and the controls. The +100 and +500
 * buttons advance the time and then call the runner's update, while Increase-Clock only advances.
 * Because it builds and shows a Stage, it has to be created on the JavaFX application thread, and
 * setProtocolRunner must be called before any button that triggers the runner is pressed.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.recording.exercise.acquire.ExerciseProtocolRunner;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class DebugClock extends Clock {

  private final VBox clockPane = new VBox();
  private final Label clockInstant = new Label();
  private final Button triggerScheduler = new Button("Trigger-Scheduler");
  private final Button increaseClockTime = new Button("Increase-Clock");
  private final Button increaseClock100AndTrigger = new Button("+100");
  private final Button increaseClock500AndTrigger = new Button("+500");
  private final TextField tfIncreaseClockTime = new TextField();
  
  /**
   * This is the current time returned by instant(). Instant is immutable, so each advance replaces
   * the field.
   */
  private Instant clock = Instant.now();
  private ExerciseProtocolRunner runner;

  public DebugClock() {
    Stage stage = new Stage();
    stage.setTitle("DebugClock");
    stage.setScene(new Scene(clockPane, 600, 400));

    stage.show();
    tfIncreaseClockTime.setPromptText("Enter milliseconds");
    clockInstant.setText(clock.toString());
    triggerScheduler.setOnAction(e -> runner.update());
    increaseClockTime.setOnAction(e -> {
      // The field text must parse as an int number of milliseconds; entering 250 moves the clock
      // forward by 250 ms and refreshes the label without triggering the runner.
      clock = clock.plusMillis(Integer.parseInt(tfIncreaseClockTime.getText()));
      clockInstant.setText(clock.toString());
    });
    increaseClock100AndTrigger.setOnAction(e -> {
      clock = clock.plusMillis(100);
      clockInstant.setText(clock.toString());
      runner.update();
    });
    increaseClock500AndTrigger.setOnAction(e -> {
      clock = clock.plusMillis(500);
      clockInstant.setText(clock.toString());
      runner.update();
    });
    
    clockPane.getChildren().addAll(clockInstant, triggerScheduler, tfIncreaseClockTime, increaseClockTime, increaseClock100AndTrigger, increaseClock500AndTrigger);
    
  }
  
  public void setProtocolRunner(ExerciseProtocolRunner runner) {
    this.runner = runner;
  }

  /**
   * Only instant() is supported; asking for the zone or for a zoned variant throws.
   */
  @Override
  public ZoneId getZone() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Clock withZone(ZoneId zone) {
    throw new UnsupportedOperationException();
  }

  /**
   * This advances time without refreshing the displayed instant or calling the runner.
   */
  public void increaseClock(int millis) {
    clock = clock.plusMillis(millis);
  }
  
  @Override
  public Instant instant() {
    return clock;
  }
  
  
}
