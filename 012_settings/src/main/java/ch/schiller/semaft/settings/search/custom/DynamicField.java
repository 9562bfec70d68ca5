package ch.schiller.semaft.settings.search.custom;

public class DynamicField {
}
