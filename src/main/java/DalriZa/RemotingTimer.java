/*
 * A java.util.Timer whose thread gets a fixed name; stop() cancels it, which discards scheduled
 * tasks and ends the timer thread.
 */
package DalriZa;

import java.util.Timer;

class RemotingTimer extends Timer {

  //~ Constructors -----------------------------------------------------------------------------------------------------------------------

  public RemotingTimer() {
    super("RemotingdTimer");

    return;
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------------------------

  public void stop() {
    this.cancel();

    return;
  }
}
