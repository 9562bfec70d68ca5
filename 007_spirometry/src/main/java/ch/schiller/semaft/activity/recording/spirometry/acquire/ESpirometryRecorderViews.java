/*
 * Names the two spirometry recorder views, each with a key built from its constant name and a
 * translated display name.
 */
package ch.schiller.semaft.activity.recording.spirometry.acquire;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ESpirometryRecorderViews implements ViewType {
  RecordingDetail,
  SmokeDetail;

  public String getKey() {
    return "ESpirometryRecorderViews." + name();
  }

  public String getDisplayName() {
    return EnumTranslator.translate(this);
  }
}
