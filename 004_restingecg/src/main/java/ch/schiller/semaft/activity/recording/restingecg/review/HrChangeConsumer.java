/*
 * Takes a heart rate chosen elsewhere, writes it into the shared read-only measurement set and
 * then starts a new remeasurement. Each changed value replaces the set in the property with an
 * edited copy and then restarts the service, so the new values are in place before the run begins.
 */
package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.ecg.data.ECalculatedSignal;
import ch.schiller.ecg.data.ENumericSignal;
import ch.schiller.ecg.data.EResolution;
import ch.schiller.ecg.data.measurement.IImmutableMeasurementSet;
import ch.schiller.ecg.data.measurement.IMutableMeasurementSet;
import ch.schiller.ecg.data.measurement.Measurement;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.concurrent.Service;

public class HrChangeConsumer implements Consumer<Integer> {

   private final ObjectProperty<IImmutableMeasurementSet> measurements;
   private final Service<?> remeasureService;

   public HrChangeConsumer(final Service<?> remeasureService, final ObjectProperty<IImmutableMeasurementSet> measurements) {
      super();
      this.measurements = measurements;
      this.remeasureService = remeasureService;
   }

   @Override
   public void accept(final Integer newHeartRate) {
      final IImmutableMeasurementSet currentSet = measurements.get();
      // An unchanged heart rate returns here, so neither the property nor the service is touched.
      if (currentSet.containsMeasurementFor(ENumericSignal.HR) && currentSet.get(ENumericSignal.HR).getValue() == newHeartRate) {
         return;
      }
      // The shared set is read-only, so a writable copy takes both values and is turned back into
      // a read-only set before it is stored.
      final IMutableMeasurementSet clonedSet = measurements.get().cloneWritable();
      clonedSet.put(new Measurement(ENumericSignal.HR, EResolution.NONE, newHeartRate));
      // The RR interval in milliseconds uses integer division: 75 bpm gives 60000 / 75 = 800 ms
      // and 70 bpm gives 857. A heart rate of zero throws ArithmeticException here.
      clonedSet.put(new Measurement(ECalculatedSignal.ETM_RR, EResolution.MILLI, 60_000 / newHeartRate));
      measurements.set(clonedSet.cloneReadOnly());
      // Restart cancels any run still in progress and starts a new one, after the property already
      // holds the new HR and RR.
      remeasureService.restart();
   }

}
