/*
 * Extends ResponseCallback, so onError still ends in onFinish through the base class; TaskRunner
 * sends callbacks of this type through AsyncTask instead of a plain worker thread.
 */
package com.minevio.pay.async;

public class LoggingCallback
    extends ResponseCallback
{
    @Override
    public void onError(Object error)
    {
        super.onError(error);
        if(error != null && !(error instanceof Integer))
        {
            if(error instanceof String)
            {
                error.toString();
                return;
            }
            if(error instanceof Throwable)
            {
                ((Throwable)error).getMessage();
                return;
            }
        }
    }
}
