/*
 * Drives the first-run setup panes on the FX thread. Each pane is shown in one shared Scene
 * through InitScreen, and its controls are found by node id. The first test walks through the
 * language, licence, network, server and device panes in turn. It checks when saving is enabled,
 * that a bad licence key is refused, that connection checks fail against a closed port, and what
 * each pane's getters return. The second test types an activation key one KEY_TYPED event at a
 * time and checks the masked text.
 */
package ch.schiller.semaft.init.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.schiller.settings.regional.ECountry;
import ch.schiller.settings.regional.ELanguage;
import ch.schiller.semaft.init.InitTestAccess;

import java.net.ServerSocket;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The first-run screens: language and country, licence key, network and server, device id. */
class FirstRunScreensTest {

    @BeforeAll
    static void start() {
        // The toolkit must be running before any Scene or control is built on the FX thread.
        InitTestAccess.startFx();
        InitTestAccess.station("CS-104", 1);
    }

    @Test
    void screensTakeTheChoicesRefuseTheKeyAndFailTheServerCheck() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket gives a port with nothing listening, so both
        // connection checks below must fail.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        // Every node is touched inside onFx. The lambda returns true only after all assertions in
        // it have passed.
        assertTrue(InitTestAccess.onFx(() -> {
            Scene scene = new Scene(new Label());

            LanguagePane languagePane = new LanguagePane();
            // After show, scene.lookup finds the pane's controls, so show places the pane into
            // this scene.
            new InitScreen(languagePane).show(scene);
            @SuppressWarnings("unchecked")
            ComboBox<ELanguage> languages = (ComboBox<ELanguage>) scene.lookup("#LanguageComboBox");
            @SuppressWarnings("unchecked")
            ComboBox<ECountry> countries = (ComboBox<ECountry>) scene.lookup("#CountryComboBox");
            languages.setValue(ELanguage.German);
            // With no country chosen, save stays disabled; picking the first country enables it,
            // and the pane reports both choices.
            countries.setValue(null);
            assertTrue(scene.lookup("#SaveButton").isDisabled());
            countries.setValue(countries.getItems().get(0));
            assertFalse(scene.lookup("#SaveButton").isDisabled());
            assertEquals(ELanguage.German, languagePane.getLanguage());
            assertEquals(countries.getItems().get(0), languagePane.getCountry());

            LicensePane licensePane = new LicensePane(null);
            new InitScreen(licensePane).show(scene);
            ((RadioButton) scene.lookup("#LicenseRadioButton")).fire();
            ((TextField) scene.lookup("#LicenseKeyTextField")).setText("ABCDE-12345-ABCDE-12345-ABCDE-12345-AB");
            // The typed key is refused: the pane yields no licence, shows the error label and
            // hides the valid-licence label.
            assertNull(licensePane.getLicense());
            assertTrue(scene.lookup("#ErrorLabel").isVisible());
            assertFalse(scene.lookup("#ValidLicenseLabel").isVisible());

            NetworkPane networkPane = new NetworkPane();
            new InitScreen(networkPane).show(scene);
            ((RadioButton) scene.lookup("#connectedRadioButton")).fire();
            ((TextField) scene.lookup("#HostTextField")).setText("localhost");
            ((TextField) scene.lookup("#PortTextField")).setText(String.valueOf(closedPort));
            assertTrue(networkPane.isNetworked());
            // The pane reads as networked, yet checkConnection fails because the port is closed.
            // getPort still returns the number parsed from the text field.
            assertFalse(networkPane.checkConnection());
            assertEquals(closedPort, networkPane.getPort());

            ServerPane serverPane = new ServerPane();
            new InitScreen(serverPane).show(scene);
            ((TextField) scene.lookup("#HostTextField")).setText("localhost");
            ((TextField) scene.lookup("#PortTextField")).setText(String.valueOf(closedPort));
            ((Button) scene.lookup("#ConnectionButton")).fire();
            // The connection button is pressed first, and the check afterwards still reports
            // failure for the closed port.
            assertFalse(serverPane.checkConnection());

            DevicePane devicePane = new DevicePane();
            new InitScreen(devicePane).show(scene);
            ((TextField) scene.lookup("#DeviceIdTextField")).setText("ECG-Room-2");
            assertEquals("ECG-Room-2", devicePane.getDeviceId());
            return true;
        }));
    }

    @Test
    void activationKeyFillsTheMaskLeftToRightAsItIsTyped() throws Exception {
        // Thirty-two characters are typed and come out upper-cased with dashes after characters 8,
        // 12, 16 and 20. That gives groups of 8-4-4-4-12: "1234567890abcdef1234567890ABCDEF"
        // becomes "12345678-90AB-CDEF-1234-567890ABCDEF".
        assertEquals("12345678-90AB-CDEF-1234-567890ABCDEF", InitTestAccess.onFx(() -> {
            Scene scene = new Scene(new Label());
            new InitScreen(new LicensePane(null)).show(scene);
            TextField key = (TextField) scene.lookup("#ActivationKeyTextField");
            // Applying CSS creates the TextField's skin and its key handling. Without it, the
            // typed events would insert nothing.
            scene.getRoot().applyCss();
            for (char c : "1234567890abcdef1234567890ABCDEF".toCharArray()) {
                // A KEY_TYPED event carries its text in the character field, with
                // KeyCode.UNDEFINED as typed events use.
                Event.fireEvent(key, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
            }
            return key.getText();
        }));
    }
}
