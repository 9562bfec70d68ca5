/*
 * Lists the exercise recorder's view types. Each key is the enum class name plus the constant,
 * such as EExerciseRecorderViews.HookupView, and display names come from EnumTranslator.
 */
package ch.schiller.semaft.activity.recording.exercise.acquire;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum EExerciseRecorderViews implements ViewType {
  Recording1xView,
  Recording2xView,
  Recording4xView,
  Recording1x3View,
  HookupView,
  InterpretationView,
  RecordingDetail;

  @Override
  public String getKey() {
    return getClass().getSimpleName() + "." + this.name();
  }

  @Override
  public String getDisplayName() {
    return EnumTranslator.translate(this);
  }
}
