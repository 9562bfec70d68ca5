package ch.schiller.semaft.app;

import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.commons.fx.PropertyUtils;
import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.ecg.pdms.model.AuditMessageFactory;
import ch.schiller.license.model.EOption;
import ch.schiller.persistence.spi.IAuditMessageService;
import ch.schiller.persistence.spi.ILicenseService;
import ch.schiller.recording.gdt.importer.IGDTImportService;
import ch.schiller.recording.sema2.importer.ISema2ImportService;
import ch.schiller.recording.semaxml.ISemaXmlImportService;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.security.simple.data.EAuthenticationMode;
import ch.schiller.security.simple.exception.AuthenticationException;
import ch.schiller.semaft.activity.parameterstart.CommandLineParser;
import ch.schiller.semaft.activity.parameterstart.StartParameter;
import ch.schiller.semaft.app.authentication.ApplicationTitleSecurityListener;
import ch.schiller.semaft.app.authentication.LoginPane;
import ch.schiller.semaft.app.authentication.SemaFTUserAuthenticator;
import ch.schiller.semaft.app.authentication.UnlockDialog;
import ch.schiller.semaft.app.automation.ICommandProcessor;
import ch.schiller.semaft.app.automation.ShowPatientCommand;
import ch.schiller.semaft.app.automation.ShowRecordingByDateTimeCommand;
import ch.schiller.semaft.app.automation.ShowRecordingByLatestCommand;
import ch.schiller.semaft.app.automation.ShowRecordingByOrderIdCommand;
import ch.schiller.semaft.app.automation.ShowRecordingByUUIDCommand;
import ch.schiller.semaft.app.automation.StartFileImportCommand;
import ch.schiller.semaft.app.autoupdate.UpdateInfoNode;
import ch.schiller.semaft.app.initialisation.InitializerManager;
import ch.schiller.semaft.app.initialisation.SemaFTInitialization;
import ch.schiller.semaft.app.statemachine.StateMachineConfigurator;
import ch.schiller.semaft.base.BootstrapSettingsProvider;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.semaft.base.SemaFTServiceLocator;
import ch.schiller.semaft.base.devices.DeviceManager;
import ch.schiller.semaft.init.ui.DevicePane;
import ch.schiller.semaft.init.ui.InitScreen;
import ch.schiller.semaft.init.ui.LanguagePane;
import ch.schiller.semaft.init.ui.LicensePane;
import ch.schiller.semaft.init.ui.NetworkPane;
import ch.schiller.semaft.init.ui.ServerPane;
import ch.schiller.semaft.settings.general.EInitialActivity;
import ch.schiller.semaft.settings.general.LayoutSettings;
import ch.schiller.semaft.settings.general.WorkflowSettings;
import ch.schiller.semaserver.util.IServerConnection;
import ch.schiller.semaserver.util.ServerConnectionUtil;
import ch.schiller.services.TaskScheduler;
import ch.schiller.services.settings.ISettings;
import ch.schiller.settings.regional.ECountry;
import ch.schiller.settings.regional.ELanguage;
import ch.schiller.ui.IApplicationWindow;
import ch.schiller.ui.header.NetworkInfo;
import ch.schiller.ui.header.RecordingSyncInfo;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import java.time.ZonedDateTime;
import java.util.Optional;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainApp extends Application {
	private static final Logger LOG = LoggerFactory.getLogger(MainApp.class);
    private final CommandLineParser parameterParser = new CommandLineParser(); 
    
    private Scene scene;
	private StartParameter startParams = null;
	private Stage stage;
    private Stage splashStage;
    private RootPane rootPane;
    private Optional<ZonedDateTime> applicationStartup = Optional.empty();

	@Override
    public void start(Stage stage) throws Exception {
        // Installed first, so exceptions thrown during the rest of startup already reach the
        // handlers.
        configureUncaughtExceptions();
        
        this.stage = stage;
        // The raw arguments are parsed before anything else, because initialization and the later
        // start commands read startParams.
        this.startParams = parameterParser.parseStartupParameters(getParameters().getRaw());
        
        // These listeners are registered before the lookups below, which fetch the title listener
        // and the MainAppSecurityListener again.
        ServiceLookup.add(new ApplicationTitleSecurityListener());
        ServiceLookup.add(new DeviceInfo());
        ServiceLookup.add(new MainAppSecurityListener());
        ServiceLookup.add(new SemaFTShutdownManager());
        
        // One scene is kept for the whole run. Init screens and the root pane are shown in it
        // instead of new windows.
        scene = new Scene(new Pane(), WindowLayouter.getPrefWidth(), WindowLayouter.getPrefHeight());        
        stage.setScene(scene);
        stage.getIcons().add(new Image(getClass().getResource("/ch/schiller/semaft/app/schiller.heart128.png").toExternalForm()) );
        stage.titleProperty().bind(PropertyUtils.toFxThreadProperty(ServiceLookup.lookup(ApplicationTitleSecurityListener.class).applicationTitleProperty()));
        
        // The splash stays visible during initialization and is hidden in showNextScreen.
        showSplashScreen();
        // The listener gets this instance before initialization, so it can call back into the lock
        // and license screens.
        ServiceLookup.lookup(MainAppSecurityListener.class).setMainApp(this);
        // Runs only once the initialization has finished, because it needs the registered services
        // (the command processor above all). Commands are queued before any screen is shown, so
        // they are waiting when the state machine starts.
        SemaFTInitialization semaFTInitialization = new SemaFTInitialization(scene, startParams, () -> {
        	addParamStartCommands();
        	WindowLayouter.initScreenSizeAndPosition(stage);
        	showNextScreen();
        });
        semaFTInitialization.init(); //TODO: Move inside semaFTInitialization ?
    }

    /**
     * A simple splash screen that appears as long as all services are not started.
     */
	private void showSplashScreen() {
        splashStage = new SplashScreen();
        WindowLayouter.centerStage(splashStage, Screen.getPrimary());
        splashStage.show();
    }

    /**
     * Decides which screen to show as next screen in the init activities.<br>
     * <br>
     * Basically decides if the initialization screens are done, or which one to show as next.<br>
     */
    private void showNextScreen(){
    	//first close the splash screen:
    	splashStage.hide();
    	
    	//ensure the application window is showing:
    	stage.show();

		//decide which screen to show:
		if(BootstrapSettingsProvider.CLIENT_INITIALIZED.get()){
			//already initialized, start application authentication:
			authenticate(null, null);
		}
		else if(BootstrapSettingsProvider.LANGUAGE.get() == null || BootstrapSettingsProvider.COUNTRY.get() == null){
			//first language and country must be selected:
			showLanguageScreen();
		}
		else if(ESemaMode.getCurrent() == ESemaMode.SDS && Strings.isBlank(BootstrapSettingsProvider.LICENSE_KEY.get())){
			//now the SDS license must be configured:
			showLicenseScreen(null);
		}
		else if(ESemaMode.getCurrent() == ESemaMode.SDS && BootstrapSettingsProvider.NETWORK.get() == null){
			//now the networking properties must be configured:
			showNetworkScreen();
		}
		else if(ESemaMode.getCurrent() == ESemaMode.SEMA && Strings.isBlank(BootstrapSettingsProvider.SERVER_HOST.get())){
			//now the server connection must be configured:
			showServerScreen();
		}
		else if( Strings.isBlank(BootstrapSettingsProvider.DEVICE_ID.get())){
			//finally device id must be configured:
			showDeviceScreen();
		} 
    }
    
    /**
     * Initialization screen to choose language and country in the beginning.
     */
    private void showLanguageScreen(){
		LanguagePane languagePane = new LanguagePane();
		
		//add save action for the save button:
		languagePane.setSaveAction(event -> {
			//store the language:
			ELanguage language = languagePane.getLanguage();
			// Both language and country must end up non-null, otherwise showNextScreen shows this
			// screen again.
			BootstrapSettingsProvider.LANGUAGE.set(language);
			//store the country:
			ECountry country = languagePane.getCountry();
			BootstrapSettingsProvider.COUNTRY.set(country);
			
			//go to the next screen:
			showNextScreen();
		});
		
		//show the pane:
		InitScreen languageScreen = new InitScreen(languagePane);
		setApplicationWindow(languageScreen);
		languageScreen.show(scene);
	}

    /**
     * Initialization screen to configure the client device id.
     */
    private void showDeviceScreen() {
		DevicePane devicePane = new DevicePane();
		
		//add save action for the save button:
		devicePane.setSaveAction(event -> {
			//store the device id:
			BootstrapSettingsProvider.DEVICE_ID.set(devicePane.getDeviceId());
			
			//go to the next screen:
			showNextScreen();
		});
		
		//show the pane:
		InitScreen deviceScreen = new InitScreen(devicePane);
		setApplicationWindow(deviceScreen);
		deviceScreen.show(scene);
	}

	/**
     * Initialization screen to configure the license key.
     * @param errorMessage to be shown in the license screen. (e.g. null if no message or not-null if error message).
     */
    public void showLicenseScreen(String errorMessage){
		LicensePane licensePane = new LicensePane(errorMessage);
		
		//add save action for the save button:
		licensePane.setSaveAction(event -> {
			//store the license:
			BootstrapSettingsProvider.LICENSE_KEY.set(licensePane.getLicense());
			
			// A license without the Network option sets NETWORK to false. That makes NETWORK
			// non-null, so showNextScreen skips the network screen and goes on to the device id.
			if(ESemaMode.getCurrent() == ESemaMode.SDS){
				if(!ServiceLookup.lookup(ILicenseService.class).optionProperty(EOption.Network).get()){
					//license does not have network, don't show the network screen:
					BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
				}
			}
			
			//go to the next screen:
			showNextScreen();
		});
		
		//show the pane:
		InitScreen licenseScreen = new InitScreen(licensePane);
		setApplicationWindow(licenseScreen);
		licenseScreen.show(scene);
	}

	/**
     * Initialization screen to configure networking and the server connection.
     */
    private void showNetworkScreen() {
    	NetworkPane networkPane = new NetworkPane();
		InitScreen networkScreen = new InitScreen(networkPane);
    	// The network screen becomes the application window before its save action is set.
    	setApplicationWindow(networkScreen);
		
		//action to store the networking settings:
		networkPane.setSaveAction(event -> {
			// If the connection check fails, nothing is stored and the network screen stays open
			// for another try.
			if(networkPane.isNetworked()){
				//Store networking for FT Resources:
				if(networkPane.checkConnection()){
					//connection is ok, store the FT server constants:
					BootstrapSettingsProvider.NETWORK.set(Boolean.TRUE);
					BootstrapSettingsProvider.SERVER_HOST.set(networkPane.getHost());
					BootstrapSettingsProvider.SERVER_PORT.set(networkPane.getPort());
					
					//go to the next screen:
					showNextScreen();
				}
			}
			else {
				// Host and port are left as they were when networking is switched off.
				BootstrapSettingsProvider.NETWORK.set(Boolean.FALSE);
				
				//go to the next screen:
				showNextScreen();
			}
		});
		
		//finally show the network screen:
		networkScreen.show(scene);
	}

    /**
     * Initialization screen to configure the server connection.
     */
    private void showServerScreen() {
		ServerPane serverPane = new ServerPane();
		
		//add save action for the save button:
		serverPane.setSaveAction(event -> {
			//check connection and store properties:
			if(serverPane.checkConnection()){
				//connection is ok:
				BootstrapSettingsProvider.SERVER_HOST.set(serverPane.getHost());
				// Host and port are stored only after a successful connection check. On failure
				// the server screen stays open.
				BootstrapSettingsProvider.SERVER_PORT.set(serverPane.getPort());

				//go to the next screen:
				showNextScreen();
			}
		});
		
		//show the pane:
		InitScreen serverScreen = new InitScreen(serverPane);
		setApplicationWindow(serverScreen);
		serverScreen.show(scene);
	}

    /**
     * This screen will be shown to login to the application.
     * @param error error message to show on the login screen, or null for none.
     */
    protected void showLoginScreen(@Nullable String error) {
        LoginPane loginPane = new LoginPane();
        // Updates the server connection state as the pane is created.
        loginPane.updateServerConnectionState();
        if (error != null)
            loginPane.setErrorMessage(error);
        // A login press calls authenticate again with the entered values. On failure this builds a
        // new login screen.
        loginPane.setLoginAction((event)-> {
            authenticate(loginPane.getUsername(), loginPane.getPassword());
        });
        
        InitScreen loginScreen = new InitScreen(loginPane);
		setApplicationWindow(loginScreen);
		loginScreen.show(scene);
    }
    
    /**
     * Creates root pane with menu/content + states and shows it.
     */
    protected void showApplicationScreen(){
        // The root pane is built only once. Later calls reuse it with its header nodes and
        // bindings, but they still reset the startup time, write a new audit message and start the
        // state machine again.
        synchronized (this) {
            if (rootPane == null) {
                this.rootPane = createRootPane();
            }
        }
        
        //show the application (validation decorations put the scene's root into ControlsFX's DecorationPane, which
        //then keeps holding the reused root pane):
        scene.setRoot(rootPane.getParent() == null ? rootPane : rootPane.getParent());
        setApplicationWindow(rootPane);
        // The startup time is set only here, so stop() writes a shutdown audit message only if the
        // application screen was reached.
        applicationStartup = Optional.of(ZonedDateTime.now());
        
        //create an application startup audit message:
		SemaFTServiceLocator.getService(IAuditMessageService.class)
			.storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createApplicationStartupMessage(applicationStartup.get()));
        
        // The state machine starts after the root pane exists, because createRootPane configures
        // it and binds the pane to its current activity.
        startStateMachine();
    }
    
	/**
	 * Is invoked after the main window is closed.
	 * It stores the window layout and shuts down the running services.
	 */
	@Override
	public void stop() throws Exception {
		// store last screen size in settings
		if (BootstrapSettingsProvider.CLIENT_INITIALIZED.get()) {
			LayoutSettings.SCREEN_X.set((int) stage.getX());
			LayoutSettings.SCREEN_Y.set((int) stage.getY());
			LayoutSettings.SCREEN_WIDTH.set((int) stage.getWidth());
			LayoutSettings.SCREEN_HEIGHT.set((int) stage.getHeight());
		}

		//shutdown the managers (background threads) and connections:
		ServiceLookup.lookupOptional(StateMachine.class).ifPresent(StateMachine::stop);
		// Waits at most the configured shutdown timeout for scheduled tasks.
		TaskScheduler.getInstance().stopScheduler(BootstrapSettingsProvider.APPLICATION_SHUTDOWN_TIMEOUT.get());
        ServiceLookup.lookupOptional(ICommandProcessor.class).ifPresent(cp -> cp.shutdown());
		ServiceLookup.lookupOptional(DeviceManager.class).ifPresent(m -> m.shutdown());
		ServiceLookup.lookupOptional(IGDTImportService.class).ifPresent(IGDTImportService::stop);
		ServiceLookup.lookupOptional(ISema2ImportService.class).ifPresent(ISema2ImportService::stop);
		ServiceLookup.lookupOptional(ISemaXmlImportService.class).ifPresent(ISemaXmlImportService::stop);

		//persist automatic settings if needed:
		if (ServiceLookup.exists(ISettings.class))
			ServiceLookup.lookup(ISettings.class).persist();
		
		//create an application shutdown audit message:
		applicationStartup.ifPresent(startup -> {
			// The audit service is used here before the server connection is closed at the very
			// end.
			SemaFTServiceLocator.getService(IAuditMessageService.class)
					.storeAuditMessage(ServiceLookup.lookup(AuditMessageFactory.class).createApplicationShutdownMessage(startup));
		});

		//finally shutdown initializer threads:
		ServiceLookup.lookupOptional(InitializerManager.class).ifPresent(InitializerManager::shutdownInitializers);
		
		//finally close the server connection:
		ServiceLookup.lookupOptional(IServerConnection.class).ifPresent(IServerConnection::close);
		
		//TODO Shutdown sequentially after shutting down all services, instead of using the SemaFTShutdownManager 
    }    

    /**
	 * This methods starts the JavaFX application from the main thread.
	 * @param args the command line arguments. See {@link CommandLineParser} for possible parameter definition.
	 */
	public static void main(String[] args) {
		// Blocks until the JavaFX application exits. stop() runs before it returns.
		Application.launch(args);
	}
	
	/**
	 * Sets the given window for the application and to provide it as service.
	 * It also removes all old occurences from the {@link ServiceLookup}.
	 */
	private void setApplicationWindow(IApplicationWindow newWindow){
		// All earlier windows are removed so that a lookup of IApplicationWindow finds only the
		// current screen.
		for(IApplicationWindow windowService : ServiceLookup.lookupAll(IApplicationWindow.class)){
			ServiceLookup.remove(windowService);
		}
		ServiceLookup.add(newWindow);
	}	
    
    /**
     * Sets an {@link Thread.UncaughtExceptionHandler} to show an error message in
     * case of an uncaught exception.
     */
    private void configureUncaughtExceptions() {
		// set default exception handler which handles non thread specific
		// errors
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			// The error is logged before the dialog is posted, so it is recorded even if the
			// dialog never appears.
			LOG.error("Uncaught error in thread {}", t, e); // print error
															// message into the
															// logfile (just in
															// case)
			Platform.runLater(() -> showErrorDialog(e)); // show popup
		});

		// also set exception handler for the current thread, which refers to
		// the main-thread
		Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
			LOG.error("Uncaught error in thread {}", t, e); // print error
															// message into the
															// logfile (just in
															// case)
			Platform.runLater(() -> showErrorDialog(e)); // show popup
		});
	}
    
    /**
     * If called off the FX thread, it reposts itself with runLater. showAndWait blocks until the
     * user closes the alert. A null exception message shows as the text "null".
     */
    private void showErrorDialog(Throwable e) {
        //the dialog must be shown on the JavaFX application thread:
        if (Platform.isFxApplicationThread())
        {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Unknown application error");
            alert.setContentText("Check logfile for details. Exception was: " + e.getMessage());
            alert.showAndWait();            
        }
        else
            Platform.runLater(() -> showErrorDialog(e));   
    }
    
    /**
     * Displays a lock dialog and fills its data if the application has been locked. 
     * @param mode the authentication mode used by the unlock dialog.
     */
    protected void displayLockDialog(EAuthenticationMode mode) {
        // The dialog is handed to the security listener before it is shown. The blur handlers use
        // rootPane, so this needs the application screen to have been created.
        UnlockDialog unlockDialog = new UnlockDialog();
        ServiceLookup.lookup(MainAppSecurityListener.class).setUnlockDialog(unlockDialog);
		unlockDialog.setAuthenticationMode(mode);
		// The current principal is prefilled and the password is cleared, so only the password has
		// to be re-entered.
		unlockDialog.setUsername(ServiceLookup.lookup(ISecuritySubject.class).getPrincipal());
		unlockDialog.setPassword(null);
		unlockDialog.setOnShowing(event -> rootPane.showBlurEffect());
		unlockDialog.setOnHiding(event -> rootPane.hideBlurEffect());
		scene.getWindow().centerOnScreen();
        unlockDialog.showDialog();
    }
    
	/**
	 * Starts the authentication handling. <br>
	 * <br>
	 * In SEMA mode the login screen is shown if the server is not reachable
	 * or its version is not valid.<br>
	 * If both arguments are null, it is tried to authenticate with SSO or
	 * Start-Parameter; if none of them succeeds, the login screen is shown.<br>
	 * <br>
	 * If user and/or password are given, authentication is done with these
	 * credentials respectively.<br>
	 * On failed authentication the login screen is shown with an error message.
	 * 
	 * @param username
	 * @param password
	 */
	private void authenticate(String username, String password) {
		// In SEMA mode the server check comes first, even when credentials are given. An
		// unreachable server or an invalid version gives the login screen with no error message.
		try {
			if (ESemaMode.getCurrent() == ESemaMode.SEMA && !ServerConnectionUtil.isServerReachableAndVersionValid()) {
				// not possible to login at this time if server is not reachable:
				showLoginScreen(null);
			}
			else if (username == null && password == null) {
				// try authentication with SSO or Start-Parameter:
				authenticateSSOorStartParam();
			} else {
				// try to authenticate the user with given data
				authenticateUser(username, password);
			}
		} catch (AuthenticationException ex) {
			// show login screen with an error message:
			showLoginScreen(I18N.translate(MainApp.class, "Authentication.IncorrectCredentials"));
		} catch (Exception ex) {
			// Only unexpected errors are logged. Wrong credentials just show the translated
			// message.
			LOG.error("Unknown error during login", ex);
			// show login screen with an error message:
			showLoginScreen(I18N.translate(MainApp.class, "Authentication.UnknownError"));
		}
	}

	/**
	 * Tries to authenticate with SSO, then with the start parameters, and
	 * shows the login screen if neither succeeds.
	 * 
	 * @throws AuthenticationException
	 */
	private void authenticateSSOorStartParam() throws AuthenticationException {
		// try SSO authentication:
		if (SemaFTUserAuthenticator.authenticateWithSSO()) {
			//authentication succeeded:
			return;
		}

		// try start parameters authentication:
		if (SemaFTUserAuthenticator.authenticateWithStartParameter(startParams)) {
			//authentication succeeded:
			return;
		}

		//in all other cases, show the normal login screen:
		showLoginScreen(null);
	}

	/**
	 * Called when user pressed Login on the login screen.
	 * 
	 * @param username
	 * @param password
	 * @throws AuthenticationException
	 */
	private void authenticateUser(String username, String password) throws AuthenticationException {
		// An AuthenticationException is passed on so that authenticate can show the credentials
		// error.
		SemaFTUserAuthenticator.authenticate(username, password);
	}

    /**
	 * Adds all start parameters as command to the command processor queue. This
	 * must be called right before showing the main application stage. After
	 * adding, the parameters will be executed as part of the normal application
	 * processing (beside other user actions).
	 */
	private void addParamStartCommands() {
		// Without parsed start parameters nothing is queued.
		if (startParams == null) {
			return;
		}

		// Only the first matching branch queues a command. The priority is import, recording UUID,
		// patient with date/time, patient with latest, order id, then patient alone.
		if (startParams.hasImportParam()) {
			//start the import:
			ServiceLookup.lookup(ICommandProcessor.class).addCommand(new StartFileImportCommand());
		}
		else if (!Strings.isEmpty(startParams.getRecordingUUID())) {
			//load a recording:
			ServiceLookup.lookup(ICommandProcessor.class).addCommand(new ShowRecordingByUUIDCommand(true, startParams.getRecordingUUID()));
		} 
		else if (!Strings.isEmpty(startParams.getPatientId()) && startParams.getRecordingDateTime() != null) {
			//load a recording:
			ServiceLookup.lookup(ICommandProcessor.class).addCommand(new ShowRecordingByDateTimeCommand(true, startParams.getPatientId(), startParams.getRecordingDateTime()));
		}
		else if (!Strings.isEmpty(startParams.getPatientId()) && startParams.hasLatest()) {
			//load a recording:
			ServiceLookup.lookup(ICommandProcessor.class).addCommand(new ShowRecordingByLatestCommand(true, startParams.getPatientId()));
		}
		else if (!Strings.isEmpty(startParams.getOrderId())) {
			//start protocol by order id:
			ServiceLookup.lookup(ICommandProcessor.class).addCommand(new ShowRecordingByOrderIdCommand(true, startParams.getOrderId()));
		}
		else if (!Strings.isEmpty(startParams.getPatientId())) {
			//show one single patient:
			ServiceLookup.lookup(ICommandProcessor.class).addCommand(new ShowPatientCommand(true, true, startParams.getPatientId()));
		}
	}
	
	/**
	 * Starts or resumes the {@link StateMachine}.
	 */
	private void startStateMachine() {
		//depending on the start parameter, select the initial activity:
		EInitialActivity initialActivity;
		// Any one of these start parameters alone selects ParameterStart. This check does not
		// depend on which command, if any, addParamStartCommands queued.
		if(
				startParams != null 
				&& ( 
						!Strings.isEmpty(startParams.getRecordingUUID()) 
						|| !Strings.isEmpty(startParams.getPatientId()) 
						|| !Strings.isEmpty(startParams.getOrderId())
						|| startParams.getRecordingDateTime() != null
						|| startParams.hasImportParam()
						)
			) {
			//start parameters are set:
			initialActivity = EInitialActivity.ParameterStart;
		} 
		else if(WorkflowSettings.INITIAL_ACTIVITY.get().hasOptionExpression().get() && WorkflowSettings.INITIAL_ACTIVITY.get().hasPrivilegeExpression().get()){
			//if exists and the user has the option and privilege usage, start the configured initial activity:
			initialActivity = WorkflowSettings.INITIAL_ACTIVITY.get();
		}
		else {
			//default case:
			initialActivity = EInitialActivity.HomeScreen;
		}
		// A new configurator supplies the activities, started with the initial activity chosen
		// above.
		ServiceLookup.lookup(StateMachine.class).start(initialActivity, new StateMachineConfigurator().createActivities());
    }
    
    /**
     * Configures the root pane (scene graph) for the application and returns it.
     * @return root pane for the scene graph.
     */
    private RootPane createRootPane(){
    	// The state machine must be configured before the pane's activity property is bound to it
    	// further down.
    	new StateMachineConfigurator().configure();
		
		//create the root pane:
		RootPane pane = new RootPane();
		
		// The network status and the handling of connection loss are added only for a networked
		// client.
		if(BootstrapSettingsProvider.NETWORK.get()){
			//add network status
			pane.getHeader().addInfoNode(new NetworkInfo());
			
			//and handle loss of the server connection:
			ServiceLookup.add(new ConnectionLossManager(pane));
		}
		
		//add update status if applicable:
		pane.getHeader().addInfoNode(new UpdateInfoNode());
		
		//always add sync info:
		pane.getHeader().addInfoNode(new RecordingSyncInfo(new DBBasedSyncInfoRefresh(), 5, 15));
		
		//check if ecg license exists:
        if(ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.RestingRecorder) || ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.ExerciseRecorder)) {
            // Either ECG recorder option is enough for the ECG device info.
            pane.getHeader().addInfoNode(new EcgDeviceInfo(0, 15));
        }
        
        //check if spiro license exists:
        if(ServiceLookup.lookup(ILicenseService.class).hasOption(EOption.SpiroRecorder)){
        	pane.getHeader().addInfoNode(new SpiroDeviceInfo(0, 15));
        }
        
		//set close request handler
		scene.getWindow().setOnCloseRequest(new WindowCloseHandler());
		
		//bind the application state to the scene graph:
		pane.activityProperty().bind(ServiceLookup.lookup(StateMachine.class).currentActivityProperty());
		
		return pane;
    }
}
