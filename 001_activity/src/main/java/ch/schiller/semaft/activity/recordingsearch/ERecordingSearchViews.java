/*
 * View types for recording search; RecordingSearch is the only constant.
 */
package ch.schiller.semaft.activity.recordingsearch;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.workflow.ViewType;

public enum ERecordingSearchViews implements ViewType {

    RecordingSearch;

    @Override
    public String getKey() {
        // RecordingSearch gets a key ending in RecordingSearchRemote, not its own name.
        return this == RecordingSearch ? "ERecordingSearchViews.RecordingSearchRemote" : "ERecordingSearchViews." + name();
    }

    public String getDisplayName() {
        return EnumTranslator.translate(this);
    }
}
