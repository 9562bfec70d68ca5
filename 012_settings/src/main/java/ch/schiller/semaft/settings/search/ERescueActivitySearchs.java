/*
 * Enumerates the rescue search entries: one advanced entry with a fixed key, and a custom entry
 * whose key is read from a user setting.
 */
package ch.schiller.semaft.settings.search;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.search.QueryEntry;

/**
 * {@link QueryEntry}s for the rescues {@link Activity}.
 */
public enum ERescueActivitySearchs implements QueryEntry {

  AdvancedSearch("AdvancedSearchQueryEntry.ID"),
  CustomSearch(null);

  private final String key;

  private ERescueActivitySearchs(String aKey) {
    key = aKey;
  }

  @Override
  public String getKey() {
    // CustomSearch stores a null key, so its key is read from DEFAULT_RESCUE_CUSTOM_SEARCH on each
    // call instead.
    if (this == CustomSearch) {
      return GeneralSearchSettings.DEFAULT_RESCUE_CUSTOM_SEARCH.get();
    }
    else
      return key;
  }

  public String getDisplayName() {
    return EnumTranslator.translate(this);
  }

}
