/*
 * Dialog shown for a locked session. It offers a read-only username, a password field, an error
 * legend, and unlock, logout and exit buttons. setAuthenticationMode must be called first: it
 * attaches the unlock handler and shows or hides the password row. The disable binding reads that
 * row's visibility to decide whether a password is required. Unlocking calls
 * ISecuritySubject.unlock and sets a CANCEL result only when no error is shown. Logout and exit
 * first ask the StateMachine to stop and go ahead only if it returns true.
 */
package ch.schiller.semaft.app.authentication;

import ch.schiller.commons.I18N;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.data.SSOToken;
import ch.schiller.security.simple.data.UsernamePasswordToken;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.semaft.app.menu.LogoutEventHandler;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.IShutdown;
import ch.schiller.ui.FTDialog;
import ch.schiller.ui.LegendErrorPane;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class UnlockDialog extends FTDialog
{
    private final TextField usernameTextField;
    private final Label passwordLabel;
    private final PasswordField passwordField;
    private final LegendErrorPane<GridPane> legendErrorPane;
    private final Button unlockButton;

	public UnlockDialog()
	{
		super(null,null,"UnlockDialog");
		getDialogPane().getStyleClass().add("unlock-pane");

		final Label usernameLabel = new Label(I18N.translate(UnlockDialog.class,"UnlockPane.Username"));
		usernameLabel.getStyleClass().add("username-label");
		passwordLabel = new Label(I18N.translate(UnlockDialog.class,"UnlockPane.Password"));
		usernameTextField = new TextField();
		usernameTextField.setId("UsernameTextField");
		// The user cannot edit the name; it comes from setUsername.
		usernameTextField.setDisable(true);
		passwordField = new PasswordField();
		passwordField.setId("PasswordTextField");

		ImageView logo = new ImageView(getClass().getResource("/ch/schiller/semaft/app/authentication/loginlogo.png").toExternalForm());
		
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
                                                I18N.translate(UnlockDialog.class,"UnlockPane.UnlockTitle"));

        // Setup logout button
        final Button logoutButton = new Button(I18N.translate(UnlockDialog.class,"UnlockPane.LogoutButton"));
        logoutButton.setId("LogoutButton");
        logoutButton.setPrefWidth(Integer.MAX_VALUE);
        logoutButton.setOnAction(e -> {
            // If stop returns false, nothing happens and the dialog stays as it is. Otherwise the
            // result is set before the logout handler runs.
            if (ServiceLookup.lookup(StateMachine.class).stop()) {
                setResult(ButtonType.CANCEL);
                new LogoutEventHandler().accept(e);
            }
        });

		// Setup unlock button
		unlockButton = new Button(I18N.translate(UnlockDialog.class,"UnlockPane.UnlockButton"));
		unlockButton.setId("UnlockButton");
		// While the password row is visible (username/password mode), both fields must be filled.
		// In SSO mode only the username is needed, so "alice" with no password enables unlock.
		final BooleanBinding unlockButtonDisableBinding = Bindings.when(passwordField.visibleProperty())
		    .then(usernameTextField.textProperty().isEmpty().or(passwordField.textProperty().isEmpty()))
            .otherwise(usernameTextField.textProperty().isEmpty());
		unlockButton.disableProperty().bind(unlockButtonDisableBinding);
		unlockButton.setPrefWidth(Integer.MAX_VALUE);
		unlockButton.setDefaultButton(true);
	    
        // Setup exit button
		final Button exitButton = new Button(I18N.translate(UnlockDialog.class,"UnlockPane.ExitButton"));
		exitButton.setId("UnlockPaneExitButton");
		exitButton.setPrefWidth(Integer.MAX_VALUE);
		exitButton.setOnAction(e -> {
            if (ServiceLookup.lookup(StateMachine.class).stop()) {
                setResult(ButtonType.CANCEL);
                ServiceLookup.lookup(IShutdown.class).shutdown(true);
            }
        });

		// Setup buttons grid
		final GridPane buttonGrid = new GridPane();
		buttonGrid.getStyleClass().add("gridpane");
		final ColumnConstraints buttonCol1 = new ColumnConstraints();
		final ColumnConstraints buttonCol2 = new ColumnConstraints();
		buttonCol1.setHgrow(Priority.ALWAYS);
		buttonCol2.setHgrow(Priority.ALWAYS);
		buttonGrid.addRow(0, unlockButton, logoutButton, exitButton);
        buttonGrid.getColumnConstraints().addAll(buttonCol1, buttonCol2);
        buttonGrid.maxWidthProperty().bind(usernameTextField.widthProperty());
	    
	    // Set pane containing the buttons
	    final BorderPane buttonPane = new BorderPane();
	    buttonPane.setRight(buttonGrid);
	    buttonPane.getStyleClass().add("border-pane");

	    // Setup layout
	    final VBox vBox = new VBox();
		vBox.setId("UnlockPane");
		vBox.getStyleClass().add("login-pane");
		vBox.getChildren().addAll(logo, legendErrorPane, buttonPane);

		getDialogPane().setContent(vBox);
	}

	/**
	 * Passing null clears the shown message.
	 */
	public void showError(String error)
	{
		legendErrorPane.setErrorMessage(error);
	}

	public void setUsername(String username)
	{
		usernameTextField.setText(username);
	}

	public String getUsername()
	{
		return usernameTextField.getText();
	}

	public String getPassword()
	{
		return passwordField.getText();
	}
    
	public void setPassword(String password) { passwordField.setText(password);}

	public void clearErrors()
	{
		legendErrorPane.setErrorMessage(null);
	}

	public void setAuthenticationMode(EAuthenticationMode mode)
	{
		// setOnAction replaces any earlier handler, so switching modes never stacks handlers. A
		// mode other than these two leaves the handler and password row unchanged.
		if (mode == EAuthenticationMode.UsernamePassword)
		{
			unlockButton.setOnAction(event -> unlock(event));
			showPasswordField(true);
		}
		else if (mode == EAuthenticationMode.SSO)
		{
			unlockButton.setOnAction(event -> unlockWithSSO(event));
			showPasswordField(false);
		}
	}

	/**
	 * Managed is toggled along with visibility so a hidden password row takes no layout space.
	 */
	private void showPasswordField(boolean show)
	{
		passwordLabel.setVisible(show);
		passwordLabel.setManaged(show);
		passwordField.setVisible(show);
		passwordField.setManaged(show);
	}

	private void unlock(ActionEvent notUsed)
	{
		try
		{
	    	// In SEMA mode the server must be reachable and on a valid version before an unlock is
	    	// tried. Other modes try the unlock directly.
	    	if (ESemaMode.getCurrent() == ESemaMode.SEMA && !ServerConnectionUtil.isServerReachableAndVersionValid())
			{
				showError(I18N.translate(UnlockDialog.class,"Authentication.NoServerConnection"));
			}
			else
			{
				
				// A stale error is cleared first so the showsError check below reflects only this
				// attempt.
				showError(null);
				ISecuritySubject securitySubject = ServiceLookup.lookup(ISecuritySubject.class);
				
				securitySubject.unlock(new UsernamePasswordToken(getUsername(), getPassword()));
				// The result is set only if no error is showing after unlock returns.
				if(!legendErrorPane.showsError()){
					setResult(ButtonType.CANCEL);
				}
			}
		}
		catch (AuthenticationException ex)
		{
			// Any AuthenticationException is reported as wrong credentials, and the dialog stays
			// open for another try.
			showError(I18N.translate(UnlockDialog.class,"Authentication.IncorrectCredentials"));
		}
	}

	/**
	 * SSO unlock does no server check and reports any AuthenticationException with an SSO-specific
	 * message.
	 */
	private void unlockWithSSO(ActionEvent notUsed)
	{
		try
		{
			showError(null);
			ISecuritySubject securitySubject = ServiceLookup.lookup(ISecuritySubject.class);
			securitySubject.unlock(new SSOToken());
			if(!legendErrorPane.showsError()){
				setResult(ButtonType.CANCEL);
			}
		}
		catch (AuthenticationException ex)
		{
			showError(I18N.translate(UnlockDialog.class,"Authentication.SSOFailed"));
		}
	}
}
