/*
 * Lists the review screens of a resting ECG recording as workflow view types, each keyed by
 * "ERestingReviewViews." plus its constant name and translated for display.
 */
package ch.schiller.semaft.activity.recording.restingecg.review;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ERestingReviewViews implements ViewType {
   Rhythm1xNView, Rhythm2xNView, Rhythm1x2PView, AverageMxNPlus2View, RhythmMxNPlus2View, MeasurementsView, RemeasureView,
   EtmSportView, RecordingDetailView;

   @Override
   public String getKey() {
      return "ERestingReviewViews." + this.name();
   }

   public String getDisplayName() {
      return EnumTranslator.translate(this);
   }
}
