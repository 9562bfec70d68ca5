package ch.schiller.recording.spiro.chart;

import javafx.beans.Observable;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

// Replacement for the missing library type ch.schiller.recording.spiro.chart.QuadrantChart, written from its callers.
// The interpretation quadrant of a spirometry: FVC in % of predicted (x, restriction below 80 %) against FEV1/VC
// in % (y, obstruction below 70 %), with a point for the pre and one for the post trials. VC is the larger of
// FVC and SVC.
public class QuadrantChart extends Pane
{
    private static final double X_LIMIT = 80;
    private static final double Y_LIMIT = 70;
    private static final double MAX = 140;

    private final DoubleProperty preFvcValue = new SimpleDoubleProperty(this, "preFvcValue", Double.NaN);
    private final DoubleProperty preFev10Value = new SimpleDoubleProperty(this, "preFev10Value", Double.NaN);
    private final DoubleProperty preFvcPredValue = new SimpleDoubleProperty(this, "preFvcPredValue", Double.NaN);
    private final DoubleProperty preSvcValue = new SimpleDoubleProperty(this, "preSvcValue", Double.NaN);
    private final DoubleProperty postFvcValue = new SimpleDoubleProperty(this, "postFvcValue", Double.NaN);
    private final DoubleProperty postFev10Value = new SimpleDoubleProperty(this, "postFev10Value", Double.NaN);
    private final DoubleProperty postFvcPredValue = new SimpleDoubleProperty(this, "postFvcPredValue", Double.NaN);
    private final DoubleProperty postSvcValue = new SimpleDoubleProperty(this, "postSvcValue", Double.NaN);
    private final Canvas canvas = new Canvas();

    public QuadrantChart()
    {
        getStyleClass().add("quadrant-chart");
        getChildren().add(canvas);
        canvas.widthProperty().bind(widthProperty());
        canvas.heightProperty().bind(heightProperty());
        for (Observable o : new Observable[] {canvas.widthProperty(), canvas.heightProperty(), preFvcValue, preFev10Value,
                preFvcPredValue, preSvcValue, postFvcValue, postFev10Value, postFvcPredValue, postSvcValue}) {
            o.addListener(e -> draw());
        }
    }

    private void draw()
    {
        GraphicsContext g = canvas.getGraphicsContext2D();
        double w = canvas.getWidth();
        double h = canvas.getHeight();
        g.clearRect(0, 0, w, h);
        g.setStroke(Color.GRAY);
        g.strokeRect(0, 0, w, h);
        g.strokeLine(x(X_LIMIT, w), 0, x(X_LIMIT, w), h);
        g.strokeLine(0, y(Y_LIMIT, h), w, y(Y_LIMIT, h));
        point(g, w, h, preFvcValue.get(), preFev10Value.get(), preFvcPredValue.get(), preSvcValue.get(), Color.BLUE);
        point(g, w, h, postFvcValue.get(), postFev10Value.get(), postFvcPredValue.get(), postSvcValue.get(), Color.RED);
    }

    private static void point(GraphicsContext g, double w, double h, double fvc, double fev1, double fvcPred, double svc, Color c)
    {
        double vc = Double.isNaN(svc) ? fvc : Math.max(fvc, svc);
        if (Double.isNaN(fvc) || Double.isNaN(fev1) || Double.isNaN(fvcPred) || fvcPred <= 0 || vc <= 0) {
            return;
        }
        double px = x(Math.min(MAX, 100 * fvc / fvcPred), w);
        double py = y(Math.min(MAX, 100 * fev1 / vc), h);
        g.setFill(c);
        g.fillOval(px - 4, py - 4, 8, 8);
    }

    private static double x(double percent, double w)
    {
        return percent / MAX * w;
    }

    private static double y(double percent, double h)
    {
        return h - percent / MAX * h;
    }

    public DoubleProperty preFvcValueProperty()
    {
        return preFvcValue;
    }

    public DoubleProperty preFev10ValueProperty()
    {
        return preFev10Value;
    }

    public DoubleProperty preFvcPredValueProperty()
    {
        return preFvcPredValue;
    }

    public DoubleProperty preSvcValueProperty()
    {
        return preSvcValue;
    }

    public DoubleProperty postFvcValueProperty()
    {
        return postFvcValue;
    }

    public DoubleProperty postFev10ValueProperty()
    {
        return postFev10Value;
    }

    public DoubleProperty postFvcPredValueProperty()
    {
        return postFvcPredValue;
    }

    public DoubleProperty postSvcValueProperty()
    {
        return postSvcValue;
    }
}
