/*
 * Names the two views of the SVC review activity; each gets a settings key such as
 * "ESpirometrySvcReviewViews.SvcView" and a translated display name.
 */
package ch.schiller.semaft.activity.recording.spirometry.review.svc;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ESpirometrySvcReviewViews implements ViewType
{
  SvcView,
  RecordingDetailView;

  @Override
  public String getKey()
  {
    return ESpirometrySvcReviewViews.class.getSimpleName() + "." + name();
  }

  @Override
  public String getDisplayName()
  {
    return EnumTranslator.translate(this);
  }

}
