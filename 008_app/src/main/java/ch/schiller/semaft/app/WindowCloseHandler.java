/*
 * Decides whether a window close may go ahead. Unauthenticated sessions close freely.
 * Authenticated ones first ask the StateMachine to stop, and consuming the event when stop returns
 * false keeps the window open.
 */
package ch.schiller.semaft.app;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.ISecuritySubject;
import ch.schiller.ui.workflow.statemachine.StateMachine;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

public class WindowCloseHandler implements EventHandler<WindowEvent> {

    @Override
    public void handle(WindowEvent event) {
        if (!ServiceLookup.lookup(ISecuritySubject.class).isAuthenticated())
            return;

        final StateMachine stateMachine = ServiceLookup.lookup(StateMachine.class);
        if (!stateMachine.stop()) {

            event.consume();
        }
    }

}
