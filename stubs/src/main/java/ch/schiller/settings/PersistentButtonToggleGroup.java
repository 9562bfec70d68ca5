package ch.schiller.settings;

// Stand-in for the missing library type ch.schiller.settings.PersistentButtonToggleGroup, written from its callers.
public class PersistentButtonToggleGroup {
}
