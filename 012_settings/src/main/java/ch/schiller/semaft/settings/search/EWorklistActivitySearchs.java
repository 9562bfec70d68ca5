/*
 * Lists the quick and advanced search entries for the worklist, each bound to a fixed key. The
 * advanced entry uses a worklist-specific key rather than the shared AdvancedSearchQueryEntry key.
 */
package ch.schiller.semaft.settings.search;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.search.QueryEntry;

/**
 * {@link QueryEntry}s for the worklist {@link Activity}.
 */
public enum EWorklistActivitySearchs implements QueryEntry {

  QuickSearch("QuickSearchQueryEntry.ID"),
  AdvancedSearch("AdvancedWorklistSearchQueryEntry.ID");

  private final String key;

  private EWorklistActivitySearchs(String aKey) {
    key = aKey;
  }

  @Override
  public String getKey() {
    return key;
  }

  public String getDisplayName() {
    return EnumTranslator.translate(this);
  }

}
