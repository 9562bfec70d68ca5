/*
 * Checks on the FX thread that the licence page refuses a typed key. It expects the valid mark to
 * be hidden and the refused mark shown, the option list to be emptied, and the bootstrap licence
 * key to be left empty.
 */
package ch.schiller.semaft.settings.license;

import static ch.schiller.semaft.settings.SettingsTestSupport.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.fx.components.MaskTextField;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.settings.SettingsTestSupport;
import ch.schiller.settings.ISettingsPage;

import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.layout.StackPane;

import org.junit.jupiter.api.Test;

class LicenseKeySettingsPageTest {

    @Test
    void enteredKeyIsRefusedShownAsRefusedAndNotStored() throws Exception {
        SettingsTestSupport.setUp();
        fx(() -> {
            // The first page of the licence provider is taken as the key page.
            ISettingsPage page = new LicenseSettingsProvider().getSettingsPages().iterator().next();
            Node node = page.getSettingsPageNode();
            page.onDisplay();
            ListView<?> options = (ListView<?>) node.lookup(".list-view");
            assertFalse(options.getItems().isEmpty());

            MaskTextField keyField = (MaskTextField) node.lookupAll(".text-field").stream()
                    .filter(MaskTextField.class::isInstance).findFirst().orElseThrow();
            keyField.setText("ABCDE-12345-ABCDE-12345-ABCDE-12345-AB");

            // The state marks sit in a StackPane beside the key field: child 0 is the valid mark
            // and child 1 the refused mark.
            StackPane state = (StackPane) keyField.getParent().getChildrenUnmodifiable().stream()
                    .filter(StackPane.class::isInstance).findFirst().orElseThrow();
            assertFalse(state.getChildren().get(0).isVisible(), "valid mark");
            assertTrue(state.getChildren().get(1).isVisible(), "refused mark");
            // The option list, which was filled before the key was typed, is empty after the
            // refusal.
            assertTrue(options.getItems().isEmpty());
            page.onHide();
        });
        // The key is read on the FX thread through fx; an empty string means the refused key was
        // not stored.
        assertEquals("", fx(BootstrapSettingsProvider.LICENSE_KEY::get));
    }
}
