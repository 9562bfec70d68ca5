package ch.schiller.ecg.dataprocessor.spi.device;

import java.io.IOException;

import jssc.SerialPort;
import jssc.SerialPortException;

// Stand-in for the missing library type ch.schiller.ecg.dataprocessor.spi.device.SerialConnectionUtils,
// written from its callers: serial connections (8N1) for the devices on COM ports, opened with jssc.
public final class SerialConnectionUtils
{
    private SerialConnectionUtils()
    {
    }

    /** A connection to the port at the baud rate; it is opened by open(). */
    public static SerialConnection createConnection(final String portName, final int baudRate)
    {
        return new SerialConnection(portName, baudRate);
    }

    /** A serial port and its speed. */
    public static final class SerialConnection
    {
        private final String portName;
        private final int baudRate;
        private SerialPort port;

        private SerialConnection(final String portName, final int baudRate)
        {
            this.portName = portName;
            this.baudRate = baudRate;
        }

        public String getPortName()
        {
            return portName;
        }

        public int getBaudRate()
        {
            return baudRate;
        }

        public synchronized void open() throws IOException
        {
            if (portName == null || portName.isEmpty())
            {
                throw new IOException("No serial port configured");
            }
            try
            {
                final SerialPort serialPort = new SerialPort(portName);
                serialPort.openPort();
                serialPort.setParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
                port = serialPort;
            }
            catch (final SerialPortException | UnsatisfiedLinkError ex)
            {
                throw new IOException("Cannot open serial port " + portName, ex);
            }
        }

        public synchronized boolean isOpen()
        {
            return port != null && port.isOpened();
        }

        public synchronized void close()
        {
            if (port != null)
            {
                try
                {
                    port.closePort();
                }
                catch (final SerialPortException ex)
                {
                    // already closed
                }
                port = null;
            }
        }
    }
}
