/*
 * Lays out one column of curve layers in a grid of getRowCount rows. Plain layers get bounds
 * stacked down from the top padding, separated by gaps. Layers with a baseline get bounds derived
 * from their position in the full child list, plus a baseline at the middle of the first row.
 * Layout bounds are then read back from each layer itself.
 */
package ch.schiller.semaft.activity.recording.rescue.analyze;

import ch.schiller.fx.components.canvas.IDrawingLayer;
import ch.schiller.fx.components.canvas.Rect2D;
import ch.schiller.fx.components.wavewidget.layer.AbstractEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.CurveGroupLayer;
import ch.schiller.fx.components.wavewidget.layer.ICurveLayerFactory;
import ch.schiller.fx.components.wavewidget.layer.IEcgCurveLayer;
import ch.schiller.fx.components.wavewidget.layer.ILayerWithBaseLine;
import ch.schiller.fx.components.wavewidget.layout.curvelayout.ContinuousSignalsLayout;

import java.util.List;

import javafx.geometry.Dimension2D;

/**
 * Variant of {@link ContinuousSignalsLayout} that uses the bounds of each
 * layer as its layout bounds.
 *
 */
public class ClippedContinuousSignalsLayout extends ContinuousSignalsLayout
{
	/**
	 * Creates a new layout handler with the specified group.
	 *
	 * @param curveGroupLayer
	 *            a {@link CurveGroupLayer} for the layout of this layer.
	 * @param layerFactory
	 *            the factory for the curve layers.
	 */
	public ClippedContinuousSignalsLayout(final CurveGroupLayer curveGroupLayer,
			final ICurveLayerFactory<? extends AbstractEcgCurveLayer> layerFactory)
	{
		super(curveGroupLayer, layerFactory);
	}

	@Override
	protected void layoutColumn(final Dimension2D clientArea, final int idxColumn, final double columnX,
			final double columnWidth, final List<IDrawingLayer> children)
	{

		final double height = clientArea.getHeight();

		double currentY = getPadding().getTop();
		// Rows share the height left after padding and the gaps between rows; e.g. height 400,
		// padding 10 top and bottom, gap 5 and 3 rows give (400 - 20 - 10) / 3 ≈ 123.3.
		final double rowHeight = (height - getPadding().getTop() - getPadding().getBottom() - (getRowCount() - 1) * getGap()) / getRowCount();

		// Column idxColumn owns the layers starting at idxColumn × rowCount, with the last column
		// cut short at the end of the list.
		final int maxLayerIdx = Math.min(children.size(), (idxColumn + 1) * getRowCount());
		final int minLayerIdx = (idxColumn * getRowCount());

		for (int idxLayer = minLayerIdx; idxLayer < maxLayerIdx; idxLayer++)
		{
			final IDrawingLayer childLayer = children.get(idxLayer);

			if (childLayer instanceof ILayerWithBaseLine)
			{

				// Row and column come from the layer's position as found by indexOf, not from
				// idxLayer.
				final int index = children.indexOf(childLayer);
				final int column = index / getRowCount();
				final int row = index % getRowCount();

				final double width = clientArea.getWidth() - getPadding().getLeft() - getPadding().getRight();
				// These bounds split the whole client height evenly and span the full padded
				// width, without gaps or top padding.
				final double cHeight = clientArea.getHeight() / getRowCount();

				final Rect2D bounds = new Rect2D(getPadding().getLeft() + column * width, row * cHeight, width, cHeight);
				// Every row gets the same baseline: top padding plus half a row height, e.g.
				// round(10 + 61.7) = 72 in the example above.
				final int baseline = (int) Math.round(getPadding().getTop() + (rowHeight / 2.0));

				// set the baseline
				((ILayerWithBaseLine) childLayer).setBounds(bounds, baseline);

			}
			else
			{
				// set the bounds
				final Rect2D bounds = new Rect2D(columnX, currentY, columnWidth, rowHeight);
				childLayer.setBounds(bounds);
			}
			// currentY also advances for baseline layers, so each plain layer keeps its own row
			// slot.
			currentY += rowHeight + getGap();
		}
	}

	@Override
	public Rect2D getLayoutBounds(final IEcgCurveLayer layer)
	{
		// Returns the bounds last set on the layer rather than computing an area.
		Rect2D rect2D = layer.getBounds();
		return rect2D;
	}
}
