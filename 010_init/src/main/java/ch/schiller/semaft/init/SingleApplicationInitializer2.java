/*
 * Detects an already running copy of the same application type through a fixed local TCP port and
 * asks it to come to the front. startup binds the mode's port and starts a thread that accepts
 * connections. If the bind fails, startup connects as a client on a separate thread, sends
 * FRONT_BYTE and the application byte, and waits for ACK_BYTE. On the serving side, a matching
 * request queues raising the window on the JavaFX thread and answers with the acknowledgement.
 * shutdown closes the server socket and interrupts the observer thread.
 */
package ch.schiller.semaft.init;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.semaft.base.ESemaMode;
import ch.schiller.ui.IApplicationWindow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleApplicationInitializer2 implements IInitializer {
  private static final Logger LOG = LoggerFactory.getLogger(SingleApplicationInitializer2.class);
  /**
   * Connect timeout, in milliseconds, for reaching the running instance.
   */
  private static final int SOCKET_TIMEOUT = 50;
  /**
   * Milliseconds startup waits for the client thread before closing its streams.
   */
  private static final int ACK_TIMEOUT = 100;

  private static final int SEMA_PORT = 50001;
  private static final int SDS_PORT = 50002;
  private static final int FRONT_BYTE = 16;
  private static final int ACK_BYTE = 32;
  /**
   * The client streams are fields so that both the client thread and startup can close them.
   */
  private ServerSocket serverSocket;
  private Thread socketObserverThread;
  private OutputStream outputStream;
  private InputStream inputStream;

  @Override
  public void startup() throws InitException {

    int port = getPort();

    try {
      serverSocket = new ServerSocket(port);

      socketObserverThread = new Thread(new ServerSocketObserver(serverSocket));
      socketObserverThread.start();
    } catch (IOException ioEx) {

      // Port is occupied by another application
      LOG.error("Socket is busy", ioEx);

      // Find application and bring it to foreground
      Thread ackThread = new Thread(() -> bringApplicationToFront(port));
      ackThread.start();

      try {
        Thread.sleep(ACK_TIMEOUT);
      } catch (InterruptedException ignored) {
      }

      // A thread still alive after ACK_TIMEOUT has had no answer, for example because the port
      // belongs to another program that accepted but never replied; closing its streams ends the
      // blocking read.
      boolean ackTimedOut = ackThread.isAlive();
      if (ackTimedOut) {
        closeSocketStreams();
        LOG.error("Port [{}] seems to be occupied. Please change communication port to a free one!", port);
      }
    }
  }

  private void bringApplicationToFront(int port) {
    try (Socket socket = new Socket()) {
      socket.connect(new InetSocketAddress(port), SOCKET_TIMEOUT);


      try {
        outputStream = socket.getOutputStream();
        outputStream.write(FRONT_BYTE);
        outputStream.write(getApplicationByte());

        inputStream = socket.getInputStream();
        // Blocks until the running instance answers; -1 or any byte other than ACK_BYTE means no
        // acknowledgement.
        int ack = inputStream.read();
        if (ack == ACK_BYTE) {
          // Unchecked and thrown on the client thread, so it ends that thread instead of reaching
          // startup's caller.
          throw new ShutdownException("Application is already started");
        }
      } finally {
        // Nulls the shared fields, so a later call from startup finds nothing to close.
        closeSocketStreams();
      }

    } catch (IOException ex) {
      LOG.error("Failed to connect to running application", ex);
    }
  }

  /**
   * Closes the output stream, then the input stream; an IOException from the first skips the
   * second.
   */
  private void closeSocketStreams() {
    try {
      if (outputStream != null) {
        outputStream.close();
        outputStream = null;
      }

      if (inputStream != null) {
        inputStream.close();
        inputStream = null;
      }
    } catch (IOException ex) {
      LOG.error("Failed to close streams", ex);
    }
  }

  @Override
  public void shutdown() {
    if (serverSocket != null && serverSocket.isBound()) {
      try {
        serverSocket.close();
      } catch (IOException ex) {
        LOG.error("Failed to close communication port: " + serverSocket.getLocalPort(), ex);
      }
    }

    if (socketObserverThread != null && socketObserverThread.isAlive()) {
      socketObserverThread.interrupt();
    }
  }

  /**
   * Each mode gets its own port, so a SEMA and an SDS instance do not see each other; any other
   * mode throws.
   */
  private int getPort() {
    switch (ESemaMode.getCurrent()) {
      case SEMA:
        return SEMA_PORT;
      case SDS:
        return SDS_PORT;
      default:
        throw new IllegalStateException("Application type not set");
    }
  }

  /**
   * Sent as the second byte, so a server ignores requests from another application type that reach
   * its port.
   */
  private static int getApplicationByte() {
    switch (ESemaMode.getCurrent()) {
      case SEMA:
        return 1;
      case SDS:
        return 2;
      default:
        throw new IllegalStateException("Application type not set");
    }
  }

  /**
   * Keeps its message in its own field rather than in the superclass, and both getMessage and
   * getLocalizedMessage return it.
   */
  public static class ShutdownException extends RuntimeException {
    private final String message;

    public ShutdownException(String message) {
      this.message = message;
    }

    @Override
    public String getLocalizedMessage() {
      return message;
    }

    @Override
    public String getMessage() {
      return message;
    }
  }

  private static final class ServerSocketObserver implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(ServerSocketObserver.class);

    private final ServerSocket serverSocket;

    public ServerSocketObserver(ServerSocket serverSocket) {
      this.serverSocket = serverSocket;
    }

    @Override
    public void run() {
      // accept blocks and does not wake on interrupt alone; closing the server socket is what
      // makes it throw.
      while (!Thread.currentThread().isInterrupted()) {
        try (Socket clientSocket = serverSocket.accept()) {
          try (InputStream inputStream = clientSocket.getInputStream();
               OutputStream outputStream = clientSocket.getOutputStream()) {

            int front = inputStream.read();
            // Any other value, including -1 at end of stream, drops the connection; continue still
            // closes both resources.
            if (front != FRONT_BYTE) {
              LOG.error(String.format("Unexpected input: %d", front));
              continue;
            }

            int application = inputStream.read();
            // A request for another type gets no reply, so that client's read sees end of stream.
            if (application == getApplicationByte()) {
              // Stage calls must run on the JavaFX thread, so the raise is queued there while the
              // acknowledgement is sent at once.
              Platform.runLater(this::bringApplicationToFront);

              outputStream.write(ACK_BYTE);
            }
          }
        } catch (IOException ex) {
          LOG.error("Failed to accept new socket", ex);
        }
      }
    }

    private void bringApplicationToFront() {
      Stage stage = (Stage) ServiceLookup.lookup(IApplicationWindow.class).getScene().getWindow();
      if (stage == null) {
        return;
      }

      // A minimized window is restored; otherwise a window without focus requests it.
      if (stage.isIconified()) {
        stage.setIconified(false);
      } else if (!stage.isFocused()) {
        stage.requestFocus();
      }
    }
  }
}
