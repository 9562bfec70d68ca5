/*
 * Draws a timeline for a CCIntervention with one row per minute. Each row is headed by the
 * wall-clock time that many minutes after the recording start. Cycles, shocks and cycle labels go
 * in the row of their millisecond offset, at a horizontal position proportional to the offset
 * within that minute. A change to duration, recording start or intervention rebuilds every child
 * node and requests layout, while a change of the selected cycle only updates selection state on
 * the existing nodes. layoutChildren positions the nodes in a fixed order, because rectangles,
 * shocks and cycle labels read the heights of the tick and row labels laid out before them.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.ecg.pdms.model.event.rescue.ShockEvent;
import ch.schiller.fx.components.converter.ZonedAsLocalTimeConverter;
import ch.schiller.recording.rescue.analyze.AedInterval;
import ch.schiller.recording.rescue.analyze.CCInterval;
import ch.schiller.recording.rescue.analyze.CCIntervention;
import ch.schiller.recording.rescue.analyze.ICCCycle;
import ch.schiller.recording.rescue.analyze.Interval;
import ch.schiller.recording.rescue.analyze.ResuscitationInterval;
import ch.schiller.recording.rescue.report.component.ECCRectangleType;
import ch.schiller.semaft.settings.general.FontSettings;
import ch.schiller.semaft.settings.regional.SemaRegionalSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import javax.annotation.Nonnull;

/**
 * Skin for the {@link CCCyclesPane}
 */
public class CCCyclesPaneSkin extends SkinBase<CCCyclesPane>
{

	/**
	 * Sample strings for the two regional time formats; getTextWidth measures them to reserve the
	 * row-header column instead of measuring the actual labels.
	 */
	private static final String DEFAULT_FORMAT1_PATTERN = "00:00:00";
	private static final String DEFAULT_FORMAT2_PATTERN = "0:00:00 am";
	private static final int HORIZONTAL_GAP = 5;
	private static final int VERTICAL_GAP = 5;
	/**
	 * Smallest width given to the one-minute plotting area in both the minimum and the preferred
	 * width.
	 */
	private static final int MIN_ROW_WIDTH = 160;

	private final ZonedAsLocalTimeConverter timeConverter = new ZonedAsLocalTimeConverter(true, SemaRegionalSettings.TIME_FORMAT);

	//Components
	private final Label label15s = new Label("+15s");
	private final Label label30s = new Label("+30s");
	private final Label label45s = new Label("+45s");
	/**
	 * Rebuilt together with the other components, but only added to the children during layout.
	 */
	private final List<VerticalLine> timeLines = new ArrayList<>();
	private final List<Label> lineTextLabels = new ArrayList<>();
	private final List<CCRectangle> rectangles = new ArrayList<>();
	private final List<ShockIcon> shockIcons = new ArrayList<>();
	private final List<CycleLabel> cycleLabels = new ArrayList<>();

	/**
	 * Creates a new skin for the given control.
	 *
	 * @param ccCyclesPane the skinnable control
	 */
	protected CCCyclesPaneSkin(final CCCyclesPane ccCyclesPane)
	{
		// Listeners are registered before the first build so later property changes trigger
		// rebuilds; the first build already needs a non-null intervention, since getIntervention
		// throws otherwise.
		super(ccCyclesPane);
		addListeners();
		rebuildComponents();
		// The three tick labels are created once and never rebuilt, so they are added to the
		// children only here.
		getChildren().addAll(label15s, label30s, label45s);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected double computeMinHeight(final double width, final double topInset, final double rightInset, final double bottomInset, final double leftInset)
	{
		// The height is the tick label plus every row label, with one gap per row, plus the top and bottom insets.
		double height = label15s.prefHeight(-1);
		for (final Label label : lineTextLabels)
		{
			height += label.prefHeight(-1);
		}
		return height + (lineTextLabels.size() * VERTICAL_GAP) + topInset + bottomInset;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected double computeMinWidth(final double height, final double topInset, final double rightInset, final double bottomInset, final double leftInset)
	{
		// Every row label uses the same time format, so the first one stands for the width of the
		// header column; with no rows the header adds nothing.
		final double headerWidth = lineTextLabels.isEmpty() ? 0.0 : lineTextLabels.get(0).prefWidth(-1);
		return MIN_ROW_WIDTH + HORIZONTAL_GAP + headerWidth + leftInset + rightInset;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected double computePrefHeight(final double width, final double topInset, final double rightInset, final double bottomInset, final double leftInset)
	{
		return computeMinHeight(width, topInset, rightInset, bottomInset, leftInset);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected double computePrefWidth(final double height, final double topInset, final double rightInset, final double bottomInset, final double leftInset)
	{
		return computeMinWidth(height, topInset, rightInset, bottomInset, leftInset);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void layoutChildren(final double contentX, final double contentY, final double contentWidth, final double contentHeight)
	{
		// Order matters: rectangles, shocks and cycle labels read the heights of label15s and the
		// first row label, which the two label layouts above set.
		layoutVerticalTimeLinesLabel(contentX, contentY, contentWidth, contentHeight);
		layoutVerticalTimeLines(contentX, contentY, contentWidth, contentHeight);
		layoutLineTextLabels(contentX, contentY, contentWidth, contentHeight);
		layoutRectangles(contentX, contentY, contentWidth);
		layoutShocks(contentX, contentY, contentWidth, contentHeight);
		layoutCycleLables(contentX, contentY, contentWidth, contentHeight);
	}

	private void layoutVerticalTimeLinesLabel(final double contentX, final double contentY, final double contentWidth, final double contentHeight)
	{
		// Ticks sit 15, 30 and 45 seconds into the minute; e.g. contentWidth 665 with a text width
		// of 60 gives 0.01 px/ms, so +15s lands at contentX + 65 + 150.
		final double x15s = contentX + getTextWidth() + HORIZONTAL_GAP + (15000 * getPixelPerMS(contentWidth));
		final double x30s = contentX + getTextWidth() + HORIZONTAL_GAP + (30000 * getPixelPerMS(contentWidth));
		final double x45s = contentX + getTextWidth() + HORIZONTAL_GAP + (45000 * getPixelPerMS(contentWidth));

		// Subtracting half the preferred width centres each tick label on its time.
		layoutInArea(label15s, x15s - label15s.prefWidth(-1) / 2, contentY, contentWidth, contentHeight, -1, HPos.LEFT, VPos.TOP);
		layoutInArea(label30s, x30s - label30s.prefWidth(-1) / 2, contentY, contentWidth, contentHeight, -1, HPos.LEFT, VPos.TOP);
		layoutInArea(label45s, x45s - label45s.prefWidth(-1) / 2, contentY, contentWidth, contentHeight, -1, HPos.LEFT, VPos.TOP);
	}

	private void layoutVerticalTimeLines(final double contentX, final double contentY, final double contentWidth, final double contentHeight)
	{
		//make the vertical lines show up on top of the rectangles
		getChildren().removeAll(timeLines);
		// buildVerticalLines only fills the list, so this is also where new lines first join the
		// children; removing them first keeps them from being added twice.
		getChildren().addAll(timeLines);

		//layout them
		for (VerticalLine line : timeLines)
		{
			// Multiplying getTimeInSeconds by 1000 converts it to the millisecond scale of
			// getPixelPerMS.
			double x = contentX + getTextWidth() + HORIZONTAL_GAP + (line.getTimeInSeconds() * 1000 * getPixelPerMS(contentWidth));
			line.setStartX(x);
			line.setEndX(x);
			// Lines start 2 px above the bottom of the tick label so they meet it, and run to the
			// bottom of the content.
			line.setStartY(contentY + label15s.getHeight() - 2);
			line.setEndY(contentY + contentHeight);
		}
	}

	private void layoutLineTextLabels(final double contentX, final double contentY, final double contentWidth, final double contentHeight)
	{
		// Rows start below the tick label, and each row advances by its own height plus the gap,
		// matching the sum in computeMinHeight.
		double y = contentY + label15s.getHeight() + VERTICAL_GAP;

		for (final Label lineHeader : lineTextLabels)
		{
			layoutInArea(lineHeader, contentX, y, contentWidth, contentHeight, -1, HPos.LEFT, VPos.TOP);
			y += lineHeader.getHeight() + VERTICAL_GAP;
		}
	}

	private void layoutRectangles(final double contentX, final double contentY, final double contentWidth)
	{
		// With no rows (no start time or zero duration) there is no row height to copy, so nothing
		// is positioned.
		if (rectangles.isEmpty() || lineTextLabels.isEmpty()) return;

		//Determine the rectangle height. The header labels are already layouted.
		//All row headers and rectangles must be of the same height.
		final double textHeight = lineTextLabels.get(0).getHeight();

		for (final CCRectangle ccRectange : rectangles)
		{
			// Modulo 60000 gives the offset inside the row's minute; e.g. a rectangle starting at
			// 75000 ms is drawn 15000 ms into row 1.
			final double startX = contentX + getTextWidth() + HORIZONTAL_GAP + ccRectange.getStartTime() % 60000 * getPixelPerMS(contentWidth);
			// The row comes from CCRectangle.getLineIndex, which is startTime / 60000, and every
			// row is taken to have the first label's height.
			final double startY = contentY + label15s.getHeight() + VERTICAL_GAP + ccRectange.getLineIndex() * (textHeight + VERTICAL_GAP);

			ccRectange.setX(startX);
			ccRectange.setY(startY);
			// Width scales with the duration; addRectangles splits intervals at minute boundaries,
			// so a rectangle never runs past the end of its row.
			ccRectange.setWidth(ccRectange.getDuration() * getPixelPerMS(contentWidth));
			ccRectange.setHeight(textHeight);
		}
	}

	private void layoutShocks(final double contentX, final double contentY, final double contentWidth, final double contentHeight)
	{
		if (shockIcons.isEmpty() || lineTextLabels.isEmpty()) return;

		for (final ShockIcon shockIcon : shockIcons)
		{
			// Integer division picks the minute row; e.g. a shock at 75000 ms lands in row 1, on
			// the +15s tick.
			final int lineIndex = shockIcon.getTime() / 60000;
			// Half the icon's preferred width is subtracted so the icon is centred on the shock
			// time.
			final double x = contentX + getTextWidth() + HORIZONTAL_GAP - (shockIcon.getIcon().prefWidth(-1) / 2) + shockIcon.getTime() % 60000 * getPixelPerMS(contentWidth);
			final double y = contentY + label15s.getHeight() + VERTICAL_GAP + lineIndex * (lineTextLabels.get(0).getHeight() + VERTICAL_GAP);

			layoutInArea(shockIcon.getIcon(), x, y, contentWidth, contentHeight, -1, HPos.LEFT, VPos.TOP);
		}
	}

	private void layoutCycleLables(final double contentX, final double contentY, final double contentWidth, final double contentHeight)
	{
		if (cycleLabels.isEmpty() || lineTextLabels.isEmpty()) return;

		for (final CycleLabel cycleLabel : cycleLabels)
		{
			// Same row and offset rule as for shocks, but the label's left edge is placed at the
			// cycle start instead of being centred.
			final int lineIndex = cycleLabel.getTime() / 60000;
			final double x = contentX + getTextWidth() + HORIZONTAL_GAP + cycleLabel.getTime() % 60000 * getPixelPerMS(contentWidth);
			final double y = contentY + label15s.getHeight() + VERTICAL_GAP + lineIndex * (lineTextLabels.get(0).getHeight() + VERTICAL_GAP);

			layoutInArea(cycleLabel, x, y, contentWidth, contentHeight, -1, HPos.LEFT, VPos.TOP);
		}
	}

	private void addListeners()
	{
		// A one-argument lambda resolves to an InvalidationListener; a change to any of these
		// three properties invalidates every built node, so all are rebuilt before the new layout.
		getSkinnable().durationProperty().addListener(e -> {
			rebuildComponents();
			getSkinnable().requestLayout();
		});

		getSkinnable().recordingStartTimeProperty().addListener((InvalidationListener) e -> {
			rebuildComponents();
			getSkinnable().requestLayout();
		});

		getSkinnable().ccInterventionProperty().addListener((InvalidationListener) e -> {
			rebuildComponents();
			getSkinnable().requestLayout();
		});

		// A selection change only toggles state on the existing nodes, so no rebuild or layout is
		// needed.
		getSkinnable().selectedCCCycleProperty().addListener((obs, oldV, newV) -> {
			updateSelection(newV);
		});
	}

	private void rebuildComponents()
	{
		buildLineHeaderLabels();
		buildRectangles();
		buildShockIcons();
		buildVerticalLines();
		buildCycleLabels();
		// The newly built nodes carry no selection state yet, so the current selection is applied
		// again after each rebuild.
		updateSelection(getSkinnable().selectedCCCycleProperty().get());
	}

	private void buildLineHeaderLabels()
	{
		getChildren().removeAll(lineTextLabels);
		lineTextLabels.clear();
		// Without a start time no header labels exist, which makes layoutRectangles, layoutShocks
		// and layoutCycleLables return early.
		if (getSkinnable().recordingStartTimeProperty().get() == null) { return; }

		for (int minute = 0; minute < getLineCount(); minute++)
		{
			// Row n is labelled with the start time plus n minutes, formatted through
			// timeConverter.
			lineTextLabels.add(new Label(timeConverter.toString(getSkinnable().recordingStartTimeProperty().get().plusMinutes(minute))));
		}
		getChildren().addAll(lineTextLabels);
	}

	private void buildRectangles()
	{
		getChildren().removeAll(rectangles);
		rectangles.clear();
		// Build order becomes child order, and later children paint over earlier ones. The
		// whole-cycle NoCompression span is drawn first, then analysis, the Adequate, Inaccurate
		// and Bad intervals, electrode disconnection, and finally the None gaps on top.
		addNoCompressionRectangles();
		addAnalyzePhaseRectangles();
		addCCRectangles();
		addElectrodeDisconnectedRectangles();
		addNoneRectangles();
		getChildren().addAll(rectangles);
	}

	private void buildShockIcons()
	{
		//delete old
		for (final ShockIcon icon : shockIcons)
		{
			getChildren().remove(icon.getIcon());
		}
		shockIcons.clear();

		//build new
		for (final ICCCycle cycle : getIntervention().getCCCycles())
		{
			for (final ShockEvent shock : cycle.getShockEvents())
			{
				// Each shock of a cycle gets its own icon, tagged with that cycle's index.
				final ShockIcon icon = new ShockIcon(cycle.getIndex(), shock.getTimestamp());
				shockIcons.add(icon);
				getChildren().add(icon.getIcon());
			}
		}
	}

	private void buildVerticalLines()
	{
		getChildren().removeAll(timeLines);
		timeLines.clear();
		// Eleven lines at 5, 10, … 55 seconds; 0 and 60 seconds are the row edges.
		for (int time = 5; time < 60; time += 5)
		{
			timeLines.add(new VerticalLine(time));
		}
	}

	private void buildCycleLabels()
	{
		getChildren().removeAll(cycleLabels);
		cycleLabels.clear();

		//build new
		for (final ICCCycle cycle : getIntervention().getCCCycles())
		{
			// One label per cycle, placed at the cycle's start time.
			cycleLabels.add(new CycleLabel(cycle.getIndex(), cycle.getStartTime()));
		}
		getChildren().addAll(cycleLabels);
	}

	private void addNoCompressionRectangles()
	{
		for (final ICCCycle cycle : getIntervention().getCCCycles())
		{
			addRectangles(cycle, ECCRectangleType.NoCompression, cycle);
		}
	}

	private void addAnalyzePhaseRectangles()
	{
		for (final ICCCycle cycle : getIntervention().getCCCycles())
		{
			if (cycle.getAnalyzeInterval().isPresent())
			{
				addRectangles(cycle, ECCRectangleType.Analysis, cycle.getAnalyzeInterval().get());
			}
		}
	}

	private void addElectrodeDisconnectedRectangles()
	{
		for (final ICCCycle cycle : getIntervention().getCCCycles())
		{
			for (final AedInterval electrodeDisconnectedInterval : cycle.getElectrodeDisconnectedIntervals())
			{
				addRectangles(cycle, ECCRectangleType.ElectrodeDisconnected, electrodeDisconnectedInterval);

			}
		}
	}

	private void addCCRectangles()
	{
		for (final ICCCycle cycle : getIntervention().getCCCycles())
		{
			for (final CCInterval ccInterval : cycle.getCCIntervals())
			{
				// The three checks run in this order, so an interval with several flags takes the
				// first match.
				if (ccInterval.isAdequateCC())
				{
					addRectangles(cycle, ECCRectangleType.Adequate, ccInterval);
				}
				else if (ccInterval.isInaccurateCC())
				{
					addRectangles(cycle, ECCRectangleType.Inaccurate, ccInterval);
				}
				else if (ccInterval.isBadCC())
				{
					addRectangles(cycle, ECCRectangleType.Bad, ccInterval);
				}
				else
				{
					// An interval with none of the three flags aborts the whole rebuild.
					throw new IllegalStateException("CC Interval must be either good/bad or inaccurate");
				}
			}
		}
	}

	private void addNoneRectangles()
	{
		final CCIntervention intervention = getIntervention();
		// With no resuscitation intervals at all, no None rectangles are added, not even for whole
		// cycles.
		if (intervention.getResuscitationIntervals().isEmpty()) return;

		for (final ICCCycle cycle : intervention.getCCCycles())
		{
			// Only intervals that overlap the cycle under strict bounds are kept, and sorting them
			// by start lets the cursor below walk forward through them.
			final List<ResuscitationInterval> intervals = intervention.getResuscitationIntervals().stream()
					.filter(interval -> interval.getStartTime() < cycle.getEndTime() && interval.getEndTime() > cycle.getStartTime())
					.sorted((interval1, interval2) -> Integer.compare(interval1.getStartTime(), interval2.getStartTime()))
					.collect(Collectors.toList());

			//no resuscitation interval overlaps the cycle
			if (cycle.getResuscitationDuration() == 0 || intervals.isEmpty())
			{
				// The whole cycle becomes one None span when it has no resuscitation duration or
				// no interval overlaps it.
				addRectangles(cycle, ECCRectangleType.None, cycle);
				continue;
			}	
			
			// startTime is a cursor marking the end of the part already covered; each gap before
			// the next interval becomes a None rectangle.
			int startTime = cycle.getStartTime();
			for(final ResuscitationInterval interval : intervals){
				if (startTime < interval.getStartTime())
				{
					addRectangles(cycle, ECCRectangleType.None, new ResuscitationInterval(startTime, interval.getStartTime()));
				}
				// The cursor moves to the interval's end, capped at the cycle end and never moving
				// back. E.g. a cycle 10000–40000 with intervals 15000–20000 and 25000–50000 gives
				// None 10000–15000 and 20000–25000, and the cursor ends at 40000.
				startTime = Math.max(startTime, Math.min(interval.getEndTime(), cycle.getEndTime()));
			}
			
			// Adds the gap after the last interval; in the example above it is skipped because the
			// cursor already reached 40000.
			if(startTime < cycle.getEndTime()){
				addRectangles(cycle, ECCRectangleType.None, new ResuscitationInterval(startTime, cycle.getEndTime()));
			}	
		}
	}

	private void addRectangles(final ICCCycle ccCycle, final ECCRectangleType type, final Interval interval)
	{
		// Splits the interval at minute boundaries into one rectangle per row it touches; e.g.
		// 50000–130000 gives 50000–60000, 60000–120000 and 120000–130000, which satisfies
		// CCRectangle's same-minute check.
		for (int minute = 0; minute < getLineCount(); minute++)
		{
			int lineStartTime = minute * 60000;
			int lineEndTime = (minute + 1) * 60000;

			// Intervals that only touch a row edge are skipped, so no zero-width rectangles are
			// created.
			if (interval.getStartTime() >= lineEndTime || interval.getEndTime() <= lineStartTime) continue;

			final int startTime = interval.getStartTime() > lineStartTime ? interval.getStartTime() : lineStartTime;
			final int endTime = interval.getEndTime() > lineEndTime ? lineEndTime : interval.getEndTime();

			// The cycle index is passed as lineIdx; CCRectangle uses it for selection and derives
			// the row from its start time.
			final CCRectangle rectangle = new CCRectangle(ccCycle.getIndex(), startTime, endTime, type);
			rectangles.add(rectangle);
		}
	}

	private int getLineCount()
	{
		// The row count is the duration in minutes rounded up; e.g. 150000 ms is 2.5 minutes and
		// gives 3 rows, and 0 gives none.
		return (int) Math.ceil((getSkinnable().durationProperty().get() / 1000.0) / 60.0);
	}

	private double getTextWidth()
	{
		// A new Text is measured on each call at the configured font size, so the result follows
		// changes to the time format or font settings.
		final Text calcField = new Text(getDefaultPattern());
		calcField.setFont(Font.font("System", getFontSizeInPixel()));
		return calcField.getBoundsInLocal().getWidth();
	}

	private String getDefaultPattern()
	{
		switch (SemaRegionalSettings.TIME_FORMAT.get())
		{
			case Format1:
				return DEFAULT_FORMAT1_PATTERN;
			case Format2:
				return DEFAULT_FORMAT2_PATTERN;
		}
		// Reached only for a format constant not handled by the cases above.
		throw new IllegalStateException("Unsupported format type");
	}

	private double getFontSizeInPixel()
	{
		switch (FontSettings.SIZE.get())
		{
			case Small:
				return 11;
			case Normal:
				return 14;
			case Large:
				return 17;
		}
		throw new IllegalStateException("Unknown fontsize:  " + FontSettings.SIZE.get());
	}

	private double getPixelPerMS(final double contentWidth)
	{
		// The plotting area is the content width minus the header column and gap, mapped onto one
		// minute.
		return (contentWidth - HORIZONTAL_GAP - getTextWidth()) / 60000.0;
	}

	private void updateSelection(final ICCCycle selectedCycle)
	{
		// CCRectangle marks itself selected when no cycle is selected or when its cycle index
		// matches the selected one.
		rectangles.forEach(cycleLabel -> cycleLabel.setSelectedCycle(selectedCycle));
		shockIcons.forEach(cycleLabel -> cycleLabel.setSelectedCycle(selectedCycle));
		cycleLabels.forEach(cycleLabel -> cycleLabel.setSelectedCycle(selectedCycle));
	}

	@Nonnull
	private CCIntervention getIntervention()
	{
		final CCIntervention intervention = getSkinnable().ccInterventionProperty().get();
		// Fails fast with a message when the control has no intervention; every build step except
		// the header labels depends on it.
		Objects.requireNonNull(intervention, "Intervention must not be null");
		return intervention;
	}
}
