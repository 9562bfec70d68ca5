/*
 * Enumerates the recording search entries. Three of them carry fixed keys, while CustomSearch
 * takes its key from a user setting each time the key is requested.
 */
package ch.schiller.semaft.settings.search;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.search.QueryEntry;

/**
 * {@link QueryEntry}s for the recordings {@link Activity}.
 */
public enum ERecordingActivitySearchs implements QueryEntry {

  QuickSearch("QuickSearchQueryEntry.ID"),
  InterpretationSearch("InterpretationSearchQueryEntry.ID"),
  AdvancedSearch("AdvancedSearchQueryEntry.ID"),
  /**
   * A null key is stored here, but getKey never returns it. CustomSearch is answered from
   * DEFAULT_RECORDING_CUSTOM_SEARCH, so the key follows whatever that setting holds at call time.
   */
  CustomSearch(null);

  private final String key;

  private ERecordingActivitySearchs(String aKey) {
    key = aKey;
  }

  @Override
  public String getKey() {
    if (this == CustomSearch) {
      return GeneralSearchSettings.DEFAULT_RECORDING_CUSTOM_SEARCH.get();
    }
    else
      return key;
  }

  public String getDisplayName() {
    return EnumTranslator.translate(this);
  }

}
