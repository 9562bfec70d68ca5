/*
 * Builds the login screen: a username and password grid inside an error legend pane, login and
 * exit buttons, and a server-configuration button that starts hidden. The login button is enabled
 * only while both fields hold text and no login is running. Clicking it switches the button into a
 * "logging in" state and then hands the event to the handler given to setLoginAction, which has to
 * be set beforehand. updateServerConnectionState checks whether the server is reachable and has a
 * valid version, depending on mode and network setting. It shows an error and the config button on
 * failure, and runs on connection-state changes and after new server settings are applied.
 */
package ch.schiller.semaft.app.authentication;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.init.ui.ServerConfigDialog;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.IShutdown;
import ch.schiller.services.ObservableServerConnectionState;
import ch.schiller.ui.LegendErrorPane;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class LoginPane extends BorderPane {
    /**
     * Turns true when a login starts. It feeds the disable binding, so the button stays disabled
     * while the login action runs, whatever the fields contain.
     */
    private final BooleanProperty loginDisabled = new SimpleBooleanProperty();
    private final TextField usernameTextField;
    private final PasswordField passwordField;
    private final LegendErrorPane<GridPane> legendErrorPane;
    private final Button loginButton;
    private final Button exitButton;
    private final Button serverConfigButton;

    /**
     * Receives the login button's event. If it is still null when the button is clicked, the click
     * throws IllegalStateException.
     */
    private EventHandler<ActionEvent> loginAction;

    public LoginPane()
    {
        setId("LoginPane");

        // If the image is not on the classpath, getResource returns null and toExternalForm throws
        // NullPointerException, which fails the constructor.
        ImageView logo = new ImageView(getClass()
            .getResource("/ch/schiller/semaft/app/authentication/loginlogo.png").toExternalForm());

        final Label usernameLabel = new Label(I18N.translate(LoginPane.class,"LoginPane.Username.Text"));
        usernameLabel.getStyleClass().add("username-label");
        Label passwordLabel = new Label(I18N.translate(LoginPane.class,"LoginPane.Password.Text"));

        usernameTextField = new TextField();
        usernameTextField.setId("UsernameTextField");
        passwordField = new PasswordField();
        passwordField.setId("PasswordTextField");

        final GridPane inputGrid = new GridPane();
        inputGrid.getStyleClass().add("gridpane");
        final ColumnConstraints col1 = new ColumnConstraints();
        final ColumnConstraints col2 = new ColumnConstraints();
        col1.setHgrow(Priority.NEVER);
        col1.setHalignment(HPos.RIGHT);
        col2.setHgrow(Priority.ALWAYS);
        col2.setHalignment(HPos.LEFT);
        inputGrid.getColumnConstraints().addAll(col1, col2);
        inputGrid.addRow(0, usernameLabel, usernameTextField);
        inputGrid.addRow(1, passwordLabel, passwordField);

        // Add error labels
        legendErrorPane = new LegendErrorPane<>(inputGrid,
            I18N.translate(LoginPane.class,"LoginPane.Login.Text"));

        // Setup server configuration button
        serverConfigButton = new Button(null,
            new ImageView(getClass()
                .getResource("/ch/schiller/semaft/app/authentication/server.png").toExternalForm()));
        serverConfigButton.setId("ServerConfigButton");
        // Stays hidden until updateServerConnectionState finds the server unreachable or on an
        // invalid version.
        serverConfigButton.setVisible(false);
        serverConfigButton.setTooltip(new Tooltip(I18N.translate(LoginPane.class,"LoginPane.ServerConfigButton.Tooltip")));
        serverConfigButton.setOnAction(new ServerConfigAction());

        // Setup login button
        loginButton = new Button(I18N.translate(LoginPane.class,"LoginPane.Login.Text"));
        loginButton.setId("LoginButton");
        loginButton.getStyleClass().add("login-button");
        // The button is disabled if either field is empty or a login is in progress. For example,
        // username "x" with an empty password leaves it disabled.
        final BooleanBinding loginButtonDisableBinding = usernameTextField.textProperty().isEmpty()
            .or(passwordField.textProperty().isEmpty())
            .or(loginDisabled);
        loginButton.disableProperty().bind(loginButtonDisableBinding);
        // A huge preferred width lets the button fill its ALWAYS-growing column, so login and exit
        // split the row evenly.
        loginButton.setPrefWidth(Integer.MAX_VALUE);
        loginButton.setDefaultButton(true);
        loginButton.setOnAction(
            e -> {
                if (loginAction == null) {
                    throw new IllegalStateException("Login action is not set!");
                }
                // The button is locked before the handler runs so a second click or Enter cannot
                // start a second login. Dropping the default-button flag stops Enter from firing
                // it.
                loginDisabled.set(true);
                loginButton.setDefaultButton(false);
                loginButton.setText(I18N.translate(LoginPane.class,"LoginPane.LoggingIn.Text"));
                loginButton.setGraphic(new ProgressIndicator());
                loginAction.handle(e);
            }
        );

        // Setup exit button
        exitButton = new Button(I18N.translate(LoginPane.class,"LoginPane.Exit.Text"));
        exitButton.setId("LoginPaneExitButton");
        exitButton.setPrefWidth(Integer.MAX_VALUE);
        exitButton.setOnAction(e -> ServiceLookup.lookup(IShutdown.class).shutdown(true));

        // Setup buttons pane
        final GridPane buttonGrid = new GridPane();
        buttonGrid.getStyleClass().add("gridpane");
        final ColumnConstraints buttonCol1 = new ColumnConstraints();
        final ColumnConstraints buttonCol2 = new ColumnConstraints();
        buttonCol1.setHgrow(Priority.ALWAYS);
        buttonCol2.setHgrow(Priority.ALWAYS);
        buttonGrid.addRow(0, loginButton, exitButton);
        buttonGrid.getColumnConstraints().addAll(buttonCol1, buttonCol2);
        // The button row is capped at the username field's width so the buttons line up under the
        // input column.
        buttonGrid.maxWidthProperty().bind(usernameTextField.widthProperty());

        // Set pane containing buttons
        final BorderPane buttonPane = new BorderPane();
        buttonPane.setCenter(serverConfigButton);
        buttonPane.setRight(buttonGrid);
        buttonPane.getStyleClass().add("border-pane");

        // Setup layout
        final VBox vBox = new VBox();
        vBox.getStyleClass().add("login-pane");
        vBox.getChildren().addAll(logo, legendErrorPane, buttonPane);
        // Caps the box height at the sum of its three children's heights, so the box does not
        // stretch to fill the centre of this BorderPane.
        vBox.maxHeightProperty()
            .bind(logo.fitHeightProperty()
                .add(legendErrorPane.heightProperty())
                .add(buttonPane.heightProperty()));

        // Add main pane
        centerProperty().set(vBox);

        // Listen to changes in the server connection state
        ServiceLookup.lookupOptional(ObservableServerConnectionState.class)
                     .ifPresent(connectionState -> connectionState.serverUnavailableProperty()
                                                                  .addListener((observable, oldValue, newValue) -> {

                                                                      // Changes are ignored while the pane is not in a
                                                                      // scene, so a freshly shown pane is refreshed only
                                                                      // by later changes or an explicit call.
                                                                      if (sceneProperty().get() != null)
                                                                      {
                                                                          updateServerConnectionState();
                                                                      }
                                                                  }));
    }

    public void setLoginAction(EventHandler<ActionEvent> loginAction) {
        this.loginAction = loginAction;
    }

    /**
     * Passing null clears the message, as updateServerConnectionState does when the server is
     * fine.
     */
    public void setErrorMessage(String error)
    {
        legendErrorPane.setErrorMessage(error);
    }

    public String getUsername()
    {
        return usernameTextField.getText();
    }

    public String getPassword()
    {
        return passwordField.getText();
    }

    /**
     * Sets the error text and config-button visibility from the current server state. Reachability
     * is tested before version, so an unreachable server gets the connection message and not the
     * version message.
     */
    public void updateServerConnectionState()
    {
    
        // In SEMA mode the server is always checked and the message names the missing connection.
        if (ESemaMode.getCurrent() == ESemaMode.SEMA){
            if (!ServerConnectionUtil.isServerReachable()){
                setErrorMessage(I18N.translate(LoginPane.class,"LoginPane.NoServerConnection.Text"));
                setServerConfigButtonVisible(true);
            }else if (!ServerConnectionUtil.isServerReachableAndVersionValid()){
                setErrorMessage(I18N.translate(LoginPane.class,"LoginPane.InvalidServerVersion.Text"));
                setServerConfigButtonVisible(true);
            }else {
                setErrorMessage(null);
                setServerConfigButtonVisible(false);
            }


        } else {
            // In other modes the server is checked only when the NETWORK bootstrap setting is
            // true. If it is false, any error is cleared and the button hidden.
            final boolean offline = !BootstrapSettingsProvider.NETWORK.get();
            if (!offline)
            {
                if (!ServerConnectionUtil.isServerReachable()){
                    setErrorMessage(I18N.translate(LoginPane.class,"LoginPane.DiagnosticServerNotReachable.Text"));
                    setServerConfigButtonVisible(true);

                } else if (!ServerConnectionUtil.isServerReachableAndVersionValid()){
                    setErrorMessage(I18N.translate(LoginPane.class,"LoginPane.InvalidServerVersion.Text"));
                    setServerConfigButtonVisible(true);
                } else {
                    setErrorMessage(null);
                    setServerConfigButtonVisible(false);
                }

            }else {
            // if offline, we do not set the error on the login pane 
                setErrorMessage(null);
                setServerConfigButtonVisible(false);
            }
        }
    }

    private void setServerConfigButtonVisible(boolean visible) {
        this.serverConfigButton.setVisible(visible);
    }

    /**
     * Opens the server configuration dialog with the current window as owner, which relies on the
     * pane being in a scene.
     */
    private class ServerConfigAction implements EventHandler<ActionEvent>
    {
        @Override
        public void handle(ActionEvent event)
        {
            ServerConfigDialog dialog = new ServerConfigDialog(getScene().getWindow());
            // Only an APPLY response stores the new host and port, and the check is then rerun so
            // the error and button reflect the new server. Any other response leaves the settings
            // untouched.
            dialog.showDialogAndWait()
                  .filter(response -> response == ButtonType.APPLY)
                  .ifPresent(response -> {
                      BootstrapSettingsProvider.SERVER_HOST.set(dialog.getHost());
                      BootstrapSettingsProvider.SERVER_PORT.set(dialog.getPort());
                      updateServerConnectionState();
                  });
        }
    }
}
