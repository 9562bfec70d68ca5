package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.commons.I18N;
import ch.schiller.ecg.data.event.EEventType;
import ch.schiller.ecg.data.event.Event;
import ch.schiller.ecg.data.event.EventListUtils;
import ch.schiller.ecg.data.event.IEventList;
import ch.schiller.fx.components.canvas.EDepthOrder;
import ch.schiller.fx.components.canvas.IGraphicsContext;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.wavewidget.layer.AbstractAbsoluteDrawingLayer;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.Layers;
import ch.schiller.fx.components.wavewidget.layer.WaveDataWidget;
import ch.schiller.fx.components.wavewidget.tool.IWaveDataWidgetTool;
import ch.schiller.recording.rescue.analyze.AedInterval;
import ch.schiller.recording.rescue.analyze.CCInterval;
import ch.schiller.recording.rescue.analyze.CCIntervention;
import ch.schiller.recording.rescue.analyze.ICCCycle;
import ch.schiller.recording.rescue.analyze.Interval;
import ch.schiller.recording.rescue.analyze.ResuscitationInterval;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.paint.Color;

/**
 * This is a tool for a {@link WaveDataWidget} which draws all intervals of a
 * {@link CCIntervention} (analysis, electrode disconnected and adequate, inaccurate and bad compressions)
 * into a {@link WaveDataWidget} and provides a button for turning that on or off
 *
 */
public final class ColoredIntervalsTool extends ToggleButton implements IWaveDataWidgetTool
{
	/**
	 * The layers are stacked just above the curve depth, so the fills are translucent and the
	 * curve stays visible through them.
	 */
	private static final double COLOR_ALPHA = 0.4;
	private static final Color ANALYSIS_COLOR = Color.rgb(125, 167, 217, COLOR_ALPHA); // Blue
	private static final Color ADEQUATE_COMPRESSION_COLOR = Color.rgb(196, 223, 155, COLOR_ALPHA); // Green
	private static final Color INACCURATE_COMPRESSION_COLOR = Color.rgb(255, 220, 98, COLOR_ALPHA); // Yellow
	private static final Color BAD_COMPRESSION_COLOR = Color.rgb(242, 109, 125, COLOR_ALPHA); // Red
	private static final Color ELECTRODE_DISCONNECTED_COLOR = Color.rgb(178, 178, 178, COLOR_ALPHA); // Gray
	/**
	 * Gaps between resuscitation intervals use a more opaque white (0.6 versus 0.4), so they are
	 * drawn over more strongly than the phase colors.
	 */
	private static final Color NONE_COLOR = Color.rgb(255, 255, 255, 0.6); // Semi-transparent white

	private final ObjectProperty<CCIntervention> ccIntervention = new SimpleObjectProperty<>();
	/**
	 * This defaults to an empty event list, so the END_RECORD lookup in updateIntervalLayers has a
	 * list to query before one is set.
	 */
	private final ObjectProperty<IEventList> eventList = new SimpleObjectProperty<>(EventListUtils.EMPTY_EVENTLIST);

	private final IntegerProperty startTime = new SimpleIntegerProperty();
	/**
	 * Every layer added to the widget is kept here, so the whole set can be removed before a
	 * rebuild.
	 */
	private final List<RescueIntervalLayer> intervalLayers = new ArrayList<>();
	private WaveDataWidget waveDataWidget;

	public ColoredIntervalsTool()
	{
		super(null, ESchillerIcon.COLOR_PALETTE.createIconLabel());

		setId(getClass().getSimpleName());
		setFocusTraversable(false);
		setTooltip(new Tooltip(I18N.translate(getClass(), "ColoredIntervalsTool.Tooltip.Text")));
		getStyleClass().addAll("sidebar-tool", "colored-intervals-tool");

		// Colored intervals are displayed by default
		setSelected(true);

		// Only a change of intervention or installing on a widget triggers a rebuild; setting the
		// event list or start time does not.
		ccIntervention.addListener((obs, oldValue, newValue) -> updateIntervalLayers());
	}

	@Override
	public void installOn(WaveDataWidget waveDataWidget, boolean isDefaultTool)
	{
		IWaveDataWidgetTool.super.installOn(waveDataWidget, isDefaultTool);
		this.waveDataWidget = waveDataWidget;
		updateIntervalLayers();
	}

	@Override
	public void uninstallFrom(WaveDataWidget waveDataWidget)
	{
		// Only the widget this tool was installed on may be passed in.
		if (! this.waveDataWidget.equals(waveDataWidget))
		{
			throw new IllegalStateException("Cannot uninstall tool. Wrong wave data widget");
		}

		IWaveDataWidgetTool.super.uninstallFrom(waveDataWidget);
		// If this tool is the widget's default tool, that reference is cleared so the widget does
		// not keep pointing at an uninstalled tool.
		if (this.waveDataWidget.defaultToolProperty().get() == this)
		{
			this.waveDataWidget.defaultToolProperty().set(null);
		}
		intervalLayers.forEach(layer -> {
			layer.visibleProperty().unbind();
			layer.startTimeProperty().unbind();
			layer.unregisterFrom(this.waveDataWidget);
			this.waveDataWidget.getLayeredCanvas().removeLayer(layer);
		});
		intervalLayers.clear();
		this.waveDataWidget = null;
	}

	public ObjectProperty<CCIntervention> ccInterventionProperty()
	{
		return ccIntervention;
	}

	public ObjectProperty<IEventList> eventListProperty()
	{
		return eventList;
	}

	public IntegerProperty startTimeProperty()
	{
		return startTime;
	}

	/**
	 * This rebuilds every layer: it removes the old ones, then adds one per analysis,
	 * electrode-disconnected and compression interval, and one per gap.
	 */
	private void updateIntervalLayers()
	{
		final CCIntervention intervention = ccIntervention.get();

		// Remove old layers first
		if (waveDataWidget != null)
		{
			intervalLayers.forEach(layer -> {
				// Remove binding to the start time and visibility as well as registration for re-calculation of the drawn intervals on the wave form
				layer.visibleProperty().unbind();
				layer.startTimeProperty().unbind();
				layer.unregisterFrom(waveDataWidget);

				// Finally remove the layer itself
				waveDataWidget.getLayeredCanvas().removeLayer(layer);
			});
		}

		intervalLayers.clear();

		// Without an intervention or an installed widget, no layers exist after this point.
		if (intervention == null || waveDataWidget == null)
		{
			return;
		}

		// And then add new ones
		intervention.getCCCycles().forEach(cycle -> {

			final Optional<AedInterval> analyzeInterval = cycle.getAnalyzeInterval();
			if (analyzeInterval.isPresent())
			{
				addIntervalLayer(new RescueIntervalLayer(analyzeInterval.get(), ANALYSIS_COLOR));
			}

			cycle.getElectrodeDisconnectedIntervals().forEach(interval -> addIntervalLayer(new RescueIntervalLayer(interval, ELECTRODE_DISCONNECTED_COLOR)));
			cycle.getCCIntervals().forEach(interval -> {

				if (interval.isAdequateCC())
				{
					addIntervalLayer(new RescueIntervalLayer(interval, ADEQUATE_COMPRESSION_COLOR));
				}
				else if (interval.isInaccurateCC())
				{
					addIntervalLayer(new RescueIntervalLayer(interval, INACCURATE_COMPRESSION_COLOR));
				}
				else if (interval.isBadCC())
				{
					addIntervalLayer(new RescueIntervalLayer(interval, BAD_COMPRESSION_COLOR));
				}
				else
				{
					// Every compression interval must be adequate, inaccurate or bad; anything
					// else aborts the rebuild.
					throw new IllegalStateException("cc layer must be adequate, inaccurate or bad");
				}
			});
		});

		// Display the gaps between the resuscitation intervals in semi-transparent white
		int intervalStartTime = 0;
		// Each gap runs from the latest end of the previous intervals (0 at first) to the next
		// interval's start. For example, [1000,5000] and [8000,12000] give gaps [0,1000] and
		// [5000,8000]. A first interval starting at 0 gives a zero-length gap.
		for (final ResuscitationInterval interval : intervention.getResuscitationIntervals())
		{
			addIntervalLayer(new RescueIntervalLayer(new ResuscitationInterval(intervalStartTime, interval.getStartTime()), NONE_COLOR));
			intervalStartTime = Math.max(intervalStartTime, interval.getEndTime());
		}

		final Event endEvent = eventList.get().getSingleEvent(EEventType.END_RECORD);
		// A trailing gap from the last interval's end to END_RECORD is added, e.g. [12000,15000].
		// It is skipped when there were no intervals, no end event exists, or the end event does
		// not come after the last end.
		if (intervalStartTime > 0 && endEvent != null && intervalStartTime < endEvent.getTimestamp())
		{
			addIntervalLayer(new RescueIntervalLayer(new ResuscitationInterval(intervalStartTime, endEvent.getTimestamp()), NONE_COLOR));
		}
	}

	//=== IntervalLayer ========================================================================================

	private void addIntervalLayer(RescueIntervalLayer layer)
	{
		// Enable layer visibility depending on the selected state of this button and register for start time changes
		layer.visibleProperty().bind(selectedProperty());
		layer.startTimeProperty().bind(startTime);
		// registerTo throws if the layer is already registered, so each layer is registered
		// exactly once.
		layer.registerTo(waveDataWidget);

		// Add the layer and remember it
		waveDataWidget.getLayeredCanvas().addLayer(EDepthOrder.CURVE.getLayerZ() + 1, layer);
		// The layer sits one step above the curve depth and is remembered for removal on the next
		// rebuild.
		intervalLayers.add(layer);
	}

	/**
	 * This layer draws an interval of a {@link CCIntervention} onto a canvas using the given {@link #color}.<br/>
	 * <br/>
	 * Apart from that it follows start time changes by observing its start time property.
	 *
	 *
	 */
	private static final class RescueIntervalLayer extends AbstractAbsoluteDrawingLayer
	{
		/**
		 * The listeners are held in fields so that unregisterFrom can remove the same instances it
		 * added.
		 */
		private final ListChangeListener<IEcgCurveLayer> curveLayerListener = change -> repaintAll();
		private final ChangeListener<Boolean> visibilityListener = (obs, oldValue, newValue) -> repaintAll();

		// A change listener used to keep track of all changes relevant for re-calculation of the displayed intervals
		// It is attached as long as this layer is registered to a wave data widget
		private final ChangeListener<Number> recalculationListener = (obs, oldValue, newValue) -> recalculateIntervalRectangles();

		// This layer will listen for start time changes by its parent
		private final IntegerProperty startTime = new SimpleIntegerProperty();

		// The rectangles to draw for the interval, one per row
		private final List<Rectangle2D> intervalRectangles = new ArrayList<>();
		private final Interval interval;
		private final Color color;

		private WaveDataWidget waveDataWidget;
		private double leftMargin;
		private double rightMargin;

		/**
		 * Create a new {@link RescueIntervalLayer}
		 *
		 * @param interval
		 *            The interval to show
		 * @param color
		 *            The color to paint
		 */
		public RescueIntervalLayer(Interval interval, Color color)
		{
			super();
			this.interval = interval;
			this.color = color;
		}

		public IntegerProperty startTimeProperty()
		{
			return startTime;
		}

		/**
		 * Precondition: the layer is not yet registered. Changes to mm per second and to the start
		 * time recalculate the rectangles, while curve list or visibility changes only repaint.
		 */
		public void registerTo(WaveDataWidget waveDataWidget)
		{
			if (this.waveDataWidget != null)
			{
				throw new IllegalStateException("This layer already registered to a wave data widget");
			}
			this.waveDataWidget = waveDataWidget;

			// Follow the mm per second of the curve group and recalculate on changes
			mmPerSecondProperty().bind(waveDataWidget.getCurveGroup().mmPerSecondProperty());
			waveDataWidget.getCurveGroup().mmPerSecondProperty().addListener(recalculationListener);

			// Repaint on curve layer and visibility changes, recalculate on start time changes
			waveDataWidget.getCurveGroup().getCurveLayerLayout().getEcgCurveLayers().addListener(curveLayerListener);
			visibleProperty().addListener(visibilityListener);
			startTime.addListener(recalculationListener);
		}

		/**
		 * The widget is compared by identity with the one passed to registerTo.
		 */
		public void unregisterFrom(WaveDataWidget waveDataWidget)
		{
			if (this.waveDataWidget != waveDataWidget)
			{
				throw new IllegalStateException("Cannot unregister layer. Wrong wave data widget");
			}

			// Stop listening for re-calculating events
			startTime.removeListener(recalculationListener);

			// Remove visibility listener
			visibleProperty().removeListener(visibilityListener);

			// Stop listening for mm per second changes
			waveDataWidget.getCurveGroup().mmPerSecondProperty().removeListener(recalculationListener);

			// Stop listening for curve layout changes
			waveDataWidget.getCurveGroup().getCurveLayerLayout().getEcgCurveLayers().removeListener(curveLayerListener);
			mmPerSecondProperty().unbind();

			this.waveDataWidget = null;
		}

		@Override
		public void setBounds(Rect2D bounds)
		{
			// Margins are recalculated before the rectangles because the rectangle positions
			// depend on them.
			super.setBounds(bounds);

			// Got new size now
			recalculateMargins();
			recalculateIntervalRectangles();
		}

		@Override
		protected void drawLayer(IGraphicsContext graphics, Rect2D drawingRect)
		{
			// Color used for all rectangles of this interval
			graphics.setColor(color);
			// The loop iterates over a copy, so a rebuild of intervalRectangles does not disturb
			// it. Coordinates are rounded to whole pixels.
			new ArrayList<>(intervalRectangles).forEach(rect -> graphics.fillRect((int) Math.round(rect.getMinX()), (int) Math.round(rect.getMinY()),
					(int) Math.round(rect.getWidth()), (int) Math.round(rect.getHeight())));
		}

		private void recalculateMargins()
		{
			// The margins come from the first ECG curve layer found. Without one, the previous
			// values are kept (initially 0).
			if (getParent() != null && !getParent().getLayers(AbstractEcgCurveLayer.class, true).isEmpty())
			{
				final AbstractEcgCurveLayer ecgCurveLayer = getParent().getLayers(AbstractEcgCurveLayer.class, true).get(0);
				final Point2D topLeftPoint = Layers.toLocalCoordinateSpace(ecgCurveLayer, new Point2D(0, 0));
				final Point2D bottomRightPoint = Layers.toLocalCoordinateSpace(ecgCurveLayer,
						new Point2D(ecgCurveLayer.getBounds().getMaxX(), ecgCurveLayer.getBounds().getMaxY()));
				// The left margin is the curve's horizontal offset plus its name width. The right
				// margin is the gap between the curve's right edge and its mapped bottom-right
				// point.
				leftMargin = Math.abs(topLeftPoint.getX()) + ecgCurveLayer.getNameWidth();
				rightMargin = Math.abs(((int) ecgCurveLayer.getBounds().getMaxX() - bottomRightPoint.getX()));
			}
		}

		private void recalculateIntervalRectangles()
		{
			// Always start with having no rectangle to draw
			intervalRectangles.clear();

			// The list is cleared before this check, so an unregistered layer has nothing to draw.
			if (waveDataWidget == null)
			{
				// Layer is not registered to a wave data widget
				return;
			}

			// Calculate end-time for the start-time and the duration to show
			final int endTime = startTime.get() + waveDataWidget.getCurveGroup().getCurveLayerLayout().getDisplayedDuration();
			// The interval is drawn only where it overlaps the visible window. For example, start
			// 10000 and duration 6000 give a window ending at 16000, so [14000,20000] is clipped
			// to [14000,16000].
			if (interval.getStartTime() < endTime && interval.getEndTime() > startTime.get())
			{
				final int relativeStartTime = Math.max(interval.getStartTime(), startTime.get());
				final int relativeEndTime = Math.min(interval.getEndTime(), endTime);

				// Use the sampling frequency of the first curve to calculate the row width
				final List<IEcgCurveLayer> ecgCurveLayers = waveDataWidget.getCurveGroup().getCurveLayerLayout().getEcgCurveLayers();
				// By default a row is the layer width minus both margins. When the first curve's
				// sampling frequency and samples are known, the pixel width of its samples is used
				// instead.
				double availablePixelsPerRow = getBounds().getWidth() - leftMargin - rightMargin;
				if (!ecgCurveLayers.isEmpty())
				{
					final IEcgCurveLayer ecgCurveLayer = waveDataWidget.getCurveGroup().getCurveLayerLayout().getEcgCurveLayers().get(0);
					if (ecgCurveLayer.getSamplingFrequency() != null && ecgCurveLayer.getSamples() != null)
					{
						availablePixelsPerRow = getMillisecondsInPixel((int) ecgCurveLayer.getSamplingFrequency()
								.getMillisecondsForSamples(ecgCurveLayer.getSamples().getSampleCount()));
					}
				}

				// Calculate the horizontal in-row offset where this rectangle starts
				final double pixelsToStart = getMillisecondsInPixel(relativeStartTime - startTime.get());
				// The start column wraps within a row. For example, with 1000 px per row, 2500 px
				// to the start gives row 2 and x = 500 + leftMargin.
				double startPoint = pixelsToStart % availablePixelsPerRow + leftMargin;

				// Determine the starting row also (we have a rectangle per row to draw)
				int row = (int) Math.floor(pixelsToStart / availablePixelsPerRow);

				// Calculate width per line for this interval and repeat the rectangle for its duration
				double pixelsToDraw = getMillisecondsInPixel(relativeEndTime - relativeStartTime);
				final double rightBorder = getBounds().getMaxX() - rightMargin;

				// Height per wave is calculated once
				final int heightPerWave = getHeightPerWave();
				// The interval is split into one rectangle per row. Each rectangle is
				// heightPerWave tall at y = row × heightPerWave, and later rows start at the left
				// margin.
				while (pixelsToDraw > 0 && rightBorder > leftMargin)
				{
					// Draw as much as fits in the current line and store it
					final double availablePixelsInLine = Math.max(0, Math.min(pixelsToDraw, rightBorder - startPoint));
					intervalRectangles.add(new Rectangle2D(startPoint, heightPerWave * row, availablePixelsInLine, heightPerWave));
					pixelsToDraw -= availablePixelsInLine;

					// Next start-point at the left margin with a new row
					startPoint = leftMargin;
					row++;
				}
			}

			// Tell painter that new results are available and he should repaint
			// (will call draw-implementation eventually)
			repaintAll();
		}

		private int getHeightPerWave()
		{
			// Row height is the layer height divided by the lines per signal, rounded up. For
			// example, 601 / 4 gives 151.
			return (int) Math.ceil(getBounds().getMaxY() / waveDataWidget.getCurveGroup().getCurveLayerLayout().getLineCountPerSignal());
		}
	}
}
