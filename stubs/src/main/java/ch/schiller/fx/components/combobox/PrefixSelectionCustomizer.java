package ch.schiller.fx.components.combobox;

import javafx.scene.control.ComboBox;

// Stand-in for the missing library type ch.schiller.fx.components.combobox.PrefixSelectionCustomizer, written from its callers:
// typing the first letters of an entry selects it; hands on to the ControlsFX customizer.
public final class PrefixSelectionCustomizer
{
    private PrefixSelectionCustomizer()
    {
    }

    public static void customize(ComboBox<?> comboBox)
    {
        impl.org.controlsfx.tools.PrefixSelectionCustomizer.customize(comboBox);
    }
}
