package com.minevio.pay.async;

public class LoggingCallback
    extends ResponseCallback
{
    /**
     * Reads the error but only passes it to super; Integer and null errors are ignored.
     */
    @Override
    public void onError(Object obj)
    {
        super.onError(obj);
        if(obj != null && !(obj instanceof Integer))
        {
            if(obj instanceof String)
            {
                obj.toString();
                return;
            }
            if(obj instanceof Throwable)
            {
                ((Throwable)obj).getMessage();
                return;
            }
        }
    }
}
