/*
 * Click handler that asks the security subject to log the current user out.
 */
package ch.schiller.semaft.app.menu;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.ISecuritySubject;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class LogoutEventHandler implements Consumer<ActionEvent>
{
  @Override
  public void accept(ActionEvent t)
  {
    ServiceLookup.lookup(ISecuritySubject.class)
        .logout();
  }
}
