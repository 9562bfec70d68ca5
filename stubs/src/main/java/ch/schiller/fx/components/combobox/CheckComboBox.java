package ch.schiller.fx.components.combobox;

// Stand-in for the missing library type ch.schiller.fx.components.combobox.CheckComboBox, written from its callers.
public class CheckComboBox<T> {
}
