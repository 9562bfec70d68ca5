/*
 * Lists the single search entry for patient activity. Its key is a fixed identifier, and its
 * display name comes from translating the enum constant.
 */
package ch.schiller.semaft.settings.search;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.ui.search.QueryEntry;

/**
 * {@link QueryEntry}s for the patients {@link Activity}.
 */
public enum EPatientActivitySearchs implements QueryEntry {

  QuickSearch("QuickSearchQueryEntry.ID");

  private final String key;

  private EPatientActivitySearchs(String aKey) {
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
