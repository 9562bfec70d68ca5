package ch.schiller.recording.recg.ui.vectorecg;

import ch.schiller.commons.wave.EGridColor;
import ch.schiller.commons.wave.EGridColorLightness;
import ch.schiller.commons.wave.ELineWidth;
import ch.schiller.recording.recg.VectorUtils;
import ch.schiller.recording.recg.ui.IRestingEcgModel;
import ch.schiller.ui.workflow.ILifecycleComponent;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

// Replacement for the missing library type ch.schiller.recording.recg.ui.vectorecg.VectorEcgPane, written from its
// callers: draws the vector loops of the average beat in the frontal (X/Y), horizontal (X/Z) and sagittal (Z/Y)
// planes, the X, Y, Z leads being derived from the 12 leads.
public class VectorEcgPane extends Region implements ILifecycleComponent
{
    private static final String[] PLANES = { "Frontal", "Horizontal", "Sagittal" };
    private static final int[][] AXES = { { 0, 1 }, { 0, 2 }, { 2, 1 } };

    private final IRestingEcgModel model;
    private final boolean showGrid;
    private final boolean showLabels;
    private final Canvas canvas = new Canvas();
    private final ObjectProperty<EGridColor> gridColor = new SimpleObjectProperty<>(EGridColor.Grey);
    private final ObjectProperty<EGridColorLightness> gridColorLightness = new SimpleObjectProperty<>();
    private final ObjectProperty<ELineWidth> lineWidth = new SimpleObjectProperty<>(ELineWidth.Normal);
    private final DoubleProperty fontSize = new SimpleDoubleProperty(3);
    private final ChangeListener<Object> redraw = (obs, oldValue, newValue) -> draw();

    public VectorEcgPane(IRestingEcgModel model, boolean showGrid, boolean showLabels)
    {
        this.model = model;
        this.showGrid = showGrid;
        this.showLabels = showLabels;
        getStyleClass().add("vector-ecg-pane");
        getChildren().add(canvas);
        gridColor.addListener(redraw);
        gridColorLightness.addListener(redraw);
        lineWidth.addListener(redraw);
        fontSize.addListener(redraw);
    }

    public ObjectProperty<EGridColor> gridColorProperty()
    {
        return gridColor;
    }

    public ObjectProperty<EGridColorLightness> gridColorLightnessProperty()
    {
        return gridColorLightness;
    }

    public ObjectProperty<ELineWidth> lineWidthProperty()
    {
        return lineWidth;
    }

    /** The label font size in millimetres. */
    public DoubleProperty fontSizeProperty()
    {
        return fontSize;
    }

    @Override
    public void onResume()
    {
        model.averageSampleDataProperty().addListener(redraw);
        draw();
    }

    @Override
    public void onPause()
    {
        model.averageSampleDataProperty().removeListener(redraw);
    }

    @Override
    protected void layoutChildren()
    {
        canvas.setWidth(getWidth());
        canvas.setHeight(getHeight());
        draw();
    }

    private void draw()
    {
        final GraphicsContext gc = canvas.getGraphicsContext2D();
        final double width = canvas.getWidth();
        final double height = canvas.getHeight();
        gc.clearRect(0, 0, width, height);
        final double[][] xyz = VectorUtils.toXyz(model.averageSampleDataProperty().get());
        final double size = Math.min(width / 3, height);
        double max = 0;
        if (xyz != null)
        {
            for (final double[] axis : xyz)
            {
                for (final double value : axis)
                {
                    max = Math.max(max, Math.abs(value));
                }
            }
        }
        gc.setFont(Font.font(fontSize.get() * 96 / 25.4));
        for (int plane = 0; plane < 3; plane++)
        {
            final double cx = size * plane + size / 2;
            final double cy = size / 2;
            if (showGrid)
            {
                gc.setStroke(gridColor.get() == null ? Color.GREY : gridColor.get().getColor(gridColorLightness.get()));
                gc.setLineWidth(0.5);
                gc.strokeLine(cx - size * 0.45, cy, cx + size * 0.45, cy);
                gc.strokeLine(cx, cy - size * 0.45, cx, cy + size * 0.45);
            }
            if (showLabels)
            {
                gc.setFill(Color.BLACK);
                gc.fillText(PLANES[plane], size * plane + 4, fontSize.get() * 96 / 25.4 + 2);
            }
            if (xyz == null || max <= 0)
            {
                continue;
            }
            final double scale = size * 0.45 / max;
            gc.setStroke(Color.BLACK);
            gc.setLineWidth(lineWidth.get() == null ? 1 : lineWidth.get().getWidth());
            final double[] h = xyz[AXES[plane][0]];
            final double[] v = xyz[AXES[plane][1]];
            gc.beginPath();
            gc.moveTo(cx + h[0] * scale, cy + v[0] * scale);
            for (int i = 1; i < h.length; i++)
            {
                gc.lineTo(cx + h[i] * scale, cy + v[i] * scale);
            }
            gc.stroke();
        }
    }
}
