package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;
import ch.schiller.recording.rescue.analyze.ICCCycle;

import javafx.css.PseudoClass;
import javafx.scene.control.Label;

/**
 * a icon shown when a shock happens.
 *
 */
public class ShockIcon {

  private static final PseudoClass SELECTED_CLASS = PseudoClass.getPseudoClass("selected");
  private final Label icon;
  private final int time;
  private final int lineIdx;

  /**
   * Constructor.
   * @param cycleIdx the idx of the cycle from which the shock originates.
   * @param time the time at which to show the shock
   */
  public ShockIcon(final int cycleIdx, final int time) {
    this.icon = SchillerIconViewFactory.createGlyph(ESchillerIcon.FLASH);
    // Kept to compare against ICCCycle.getIndex() in setSelectedCycle.
    this.lineIdx = cycleIdx;
    this.time = time;
    this.icon.getStyleClass().add("shock-icon");
  }

  public int getTime() {
    return time;
  }

  public Label getIcon() {
    return icon;
  }

  /**
   * sets the selected cycle. If null, the icon is shown as selected.
   * @param selectedCycle the selected cycle or null
   */
  public void setSelectedCycle(final ICCCycle selectedCycle) {
    // A null selection highlights every shock icon. Otherwise only icons whose cycle index equals
    // the selected cycle's index are highlighted.
    boolean selected = selectedCycle == null || selectedCycle.getIndex() == lineIdx;
    icon.pseudoClassStateChanged(SELECTED_CLASS, selected);
  }
}
