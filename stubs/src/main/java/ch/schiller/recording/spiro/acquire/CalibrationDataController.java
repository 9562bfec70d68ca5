package ch.schiller.recording.spiro.acquire;

import ch.schiller.ecg.dataprocessor.spi.device.SimuSpiroDevice;
import ch.schiller.ecg.device.spiroscout.SpiroDataDevice;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

// Replacement for the missing library type ch.schiller.recording.spiro.acquire.CalibrationDataController, written
// from its callers. A calibration run with a syringe of known volume (ml): the strokes in and out are counted,
// their volumes averaged, and the gain corrections (syringe volume / measured volume) and the BTPS factors for
// the ambient conditions (temperature in tenths of a degree Celsius, humidity in percent, pressure in hPa) computed. Relative
// volumes, gain corrections and BTPS factors are given as integers scaled by 1000.
public class CalibrationDataController extends SpirometryDataController
{
    /**
     * Strokes (in and out) of a calibration run.
     */
    public static final int PUMP_COUNT = 10;

    private static final double MAX_DEVIATION = 0.03;
    private static final double STANDARD_PRESSURE_HPA = 1013.25;

    private final ObjectProperty<Integer> syringeSize = new SimpleObjectProperty<>(this, "syringeSize");
    private final IntegerProperty pumpCount = new SimpleIntegerProperty(this, "pumpCount");
    private FlowCurve result;

    /**
     * Starts a run fed by the spirometer; the simulated one pumps the syringe of the set size.
     */
    @Override
    public void startRecording()
    {
        if (SpiroDataDevice.getInstance().getDevice() instanceof SimuSpiroDevice && syringeSize.get() != null) {
            ((SimuSpiroDevice) SpiroDataDevice.getInstance().getDevice()).pumpSyringe(syringeSize.get());
        }
        super.startRecording();
    }

    @Override
    protected void trialUpdated(FlowCurve trial)
    {
        pumpCount.set(strokes(trial.getFlow()));
        if (pumpCount.get() >= 2 * PUMP_COUNT) {
            stopRecording();
        }
    }

    @Override
    protected void trialFinished(FlowCurve trial)
    {
        result = trial;
    }

    @Override
    public void reset()
    {
        super.reset();
        result = null;
        pumpCount.set(0);
    }

    public ObjectProperty<Integer> syringeSizeProperty()
    {
        return syringeSize;
    }

    public IntegerProperty pumpCountProperty()
    {
        return pumpCount;
    }

    /**
     * @return true when the expiration and inspiration gains are within 3 % of one
     */
    public boolean isSuccess()
    {
        return result != null && pumpCount.get() > 0
                && Math.abs(getExpirationGainCorrection() - 1000) <= MAX_DEVIATION * 1000
                && Math.abs(getInspirationGainCorrection() - 1000) <= MAX_DEVIATION * 1000;
    }

    /**
     * @return the flow samples (l/s) of the run
     */
    public double[] getFlowData()
    {
        return result == null ? new double[0] : result.getFlow();
    }

    public double getAverageAbsoluteFlow()
    {
        double[] flow = getFlowData();
        double sum = 0;
        for (double f : flow) {
            sum += Math.abs(f);
        }
        return flow.length == 0 ? 0 : sum / flow.length;
    }

    /**
     * @return the average volume of the expiration strokes (l)
     */
    public double getAbsExpirationVolume()
    {
        return strokeVolume(true);
    }

    /**
     * @return the average volume of the inspiration strokes (l)
     */
    public double getAbsInspirationVolume()
    {
        return strokeVolume(false);
    }

    /**
     * @return the expiration volume relative to the syringe volume
     */
    public int getRelExpirationVolume()
    {
        return scaled(relative(getAbsExpirationVolume()));
    }

    public int getRelInspirationVolume()
    {
        return scaled(relative(getAbsInspirationVolume()));
    }

    public int getExpirationGainCorrection()
    {
        return scaled(correction(relative(getAbsExpirationVolume())));
    }

    public int getInspirationGainCorrection()
    {
        return scaled(correction(relative(getAbsInspirationVolume())));
    }

    /**
     * Expired air is taken as saturated at 34 degrees Celsius.
     */
    public int getExpirationBTPSGainFactor()
    {
        return scaled(btps(34, 100));
    }

    /**
     * Inspired air is at the ambient temperature and humidity.
     */
    public int getInspirationBTPSGainFactor()
    {
        return scaled(btps(value(temperatureProperty().get(), 200) / 10.0, value(humidityProperty().get(), 50)));
    }

    private double btps(double temperatureC, double humidityPercent)
    {
        double pressure = value(relativePressureProperty().get(), (int) STANDARD_PRESSURE_HPA) / 10.0;
        double waterVapour = 0.6108 * Math.exp(17.27 * temperatureC / (temperatureC + 237.3)) * humidityPercent / 100.0;
        return (310.15 / (273.15 + temperatureC)) * (pressure - waterVapour) / (pressure - 6.27);
    }

    private double relative(double volume)
    {
        Integer size = syringeSize.get();
        return size == null || size == 0 ? 0 : volume * 1000.0 / size;
    }

    private static int scaled(double value)
    {
        return (int) Math.round(value * 1000);
    }

    private static double correction(double relative)
    {
        return relative == 0 ? 0 : 1.0 / relative;
    }

    private static double value(Integer v, int fallback)
    {
        return v == null ? fallback : v;
    }

    private double strokeVolume(boolean expiration)
    {
        double[] flow = getFlowData();
        double rate = result == null ? FlowCurve.DEFAULT_RATE_HZ : result.getRateHz();
        double total = 0;
        int strokes = 0;
        double stroke = 0;
        for (double f : flow) {
            boolean out = f > 0;
            if (out == expiration && f != 0) {
                stroke += Math.abs(f) / rate;
            } else if (stroke > 0) {
                total += stroke;
                strokes++;
                stroke = 0;
            }
        }
        if (stroke > 0) {
            total += stroke;
            strokes++;
        }
        return strokes == 0 ? 0 : total / strokes;
    }

    // The completed strokes: a stroke ends where the flow comes to rest or changes direction, so the run stops
    // after its last whole stroke.
    private static int strokes(double[] flow)
    {
        int count = 0;
        int last = 0;
        for (double f : flow) {
            int sign = f > 0.05 ? 1 : f < -0.05 ? -1 : 0;
            if (sign != last) {
                if (last != 0) {
                    count++;
                }
                last = sign;
            }
        }
        return count;
    }
}
