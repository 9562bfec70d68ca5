package ch.schiller.updater.model.settingset;

// Stand-in for the missing library type ch.schiller.updater.model.settingset.Section, written from its callers.
public class Section {
}
