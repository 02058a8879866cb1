/*
 * Reports whether an operation succeeded, with a message and whether the message was stored.
 */
package com.welrelin.android_opcenteryard_models;

public class SuccessMessage
{
    private boolean Success;
    private String Message;
    private boolean msgStored;

    /**
     * The flags are primitives, boxed on the way out and unboxed on the way in, so they read false
     * by default and the setters throw NullPointerException on null.
     */
    public Boolean getSuccess()
    {
        return Success;
    }
    public void setSuccess(Boolean name)
    {
        Success=name;
    }

    public String getMessage()
    {
        return Message;
    }
    public void setMessage(String name)
    {
        Message = name;
    }

    public Boolean getmsgStored()
    {
        return msgStored;
    }

    public void setmsgStored(Boolean name)
    {
        msgStored = name;
    }
}
