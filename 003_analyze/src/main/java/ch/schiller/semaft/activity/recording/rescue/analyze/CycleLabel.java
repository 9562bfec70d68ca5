/*
 * A label shows a cycle index as "#" plus the number, so index 3 reads "#3". It also keeps the
 * cycle's start time for getTime, and setSelectedCycle switches its "selected" pseudo class.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.recording.rescue.analyze.ICCCycle;

import javafx.css.PseudoClass;
import javafx.scene.control.Label;

/**
 * A simple label showing the index of a cycle, marked as selected via a pseudo class
 *
 */
public class CycleLabel extends Label
{
	private final static PseudoClass SELECTED_CLASS = PseudoClass.getPseudoClass("selected");

	private final int lineIdx;
	private final int startTime;

	public CycleLabel(int lineIdx, int startTime)
	{
		super(String.format("#%s", lineIdx));

		this.lineIdx = lineIdx;
		this.startTime = startTime;
		getStyleClass().add("cycle-label");
	}

	public int getTime()
	{
		return startTime;
	}

	public void setSelectedCycle(ICCCycle selectedCycle)
	{
		// A null selection marks every label as selected; otherwise only the label whose index
		// matches is marked.
		final boolean selected = selectedCycle == null || selectedCycle.getIndex() == lineIdx;
		pseudoClassStateChanged(SELECTED_CLASS, selected);
	}
}
