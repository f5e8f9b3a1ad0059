package com.ixtania.vme.gui.utils;

/**
 * Exception for telephony info exception
 */
class TelephonyException extends Exception
{
    /**
     * The instance whose reflective call failed. The message holds the method name.
     */
    final TelephonyInfo owner;
    private final long serialId = -996812356902545308L;

    /**
     * Constructs a new exception with the specified detailed message.
     *
     * @param owner   the telephony info that failed
     * @param message the message
     */
    public TelephonyException(TelephonyInfo owner, String message)
    {
        super(message);
        this.owner = owner;
    }
}
