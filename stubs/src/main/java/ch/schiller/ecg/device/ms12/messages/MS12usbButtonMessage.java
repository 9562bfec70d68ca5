package ch.schiller.ecg.device.ms12.messages;

import ch.schiller.ecg.dataprocessor.spi.device.IMessage;

// Stand-in for the missing library type ch.schiller.ecg.device.ms12.messages.MS12usbButtonMessage,
// written from its callers: the message of an MS-12 USB amplifier when its start key is pressed.
public class MS12usbButtonMessage implements IMessage
{
    public static final String MESSAGE_TYPE = "MS12usbButton";

    @Override
    public String getMessageType()
    {
        return MESSAGE_TYPE;
    }
}
