package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.recording.rescue.analyze.ICCCycle;
import ch.schiller.recording.rescue.report.component.ECCRectangleType;

import javafx.css.PseudoClass;
import javafx.scene.shape.Rectangle;

/**
 * Rectangle to display one single continuous time interval
 */
public class CCRectangle extends Rectangle
{

	private static final PseudoClass SELECTED_CLASS = PseudoClass.getPseudoClass("selected");
	private final int startTime;
	private final int endTime;
	private int lineIdx;

	/**
	 * Creates a new {@link CCRectangle}. The CC rectangle must lie completely inside one line so the start and end time must be in the same minute.
	 *
	 * @param lineIdx        the line index this segment appears
	 * @param startTime      the start time of this rectangle
	 * @param endTime        the end time of this rectangle
	 * @param rectangleType  the type of the rectangle
	 */
	public CCRectangle(final int lineIdx, final int startTime, final int endTime, final ECCRectangleType rectangleType)
	{
		super();
		// The end time is exclusive, so (endTime - 1) lets a rectangle end exactly on the minute.
		// For example, 50000–60000 is accepted, while 50000–60001 throws.
		if (((startTime / 1000 / 60) != (((endTime - 1) / 1000 / 60))))
		{
			throw new IllegalArgumentException(String.format(
					"A cc rectangle must have start and end time in the same minute. Otherwise the rectangle would be drawn on multiple lines. (%s/%s)", startTime,
					endTime));
		}

		this.lineIdx = lineIdx;
		this.startTime = startTime;
		this.endTime = endTime;

		// The CSS class comes from the type name. For example, Adequate gives
		// "cc-rectangle-adequate".
		getStyleClass().add("cc-rectangle-" + rectangleType.name().toLowerCase());
	}

	/**
	 * Gets the assigned line index for this rectangle.
	 *
	 * @return the line index
	 */
	public int getLineIndex(){
		// The row is derived from startTime, not from lineIdx.
		return (startTime / 60 / 1000);
	}
	
	/**
	 * Gets the start time in ms
	 *
	 * @return the start time of this rectangle
	 */
	public int getStartTime()
	{
		return startTime;
	}

	/**
	 * Gets the end time in ms
	 *
	 * @return the end time of this rectangle
	 */
	public int getEndTime()
	{
		return endTime;
	}

	/**
	 * Gets the duration in ms of the rectangle
	 *
	 * @return the duration of this rectangle
	 */
	public int getDuration()
	{
		return (endTime - startTime);
	}

	public void setSelectedCycle(final ICCCycle selectedCycle)
	{
		// A null selection marks every rectangle selected. Otherwise, only rectangles whose
		// lineIdx equals the selected cycle index are selected.
		final boolean selected = (selectedCycle == null) || (selectedCycle.getIndex() == lineIdx);
		pseudoClassStateChanged(SELECTED_CLASS, selected);
	}
}
