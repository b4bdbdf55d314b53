package com.minevio.pay.async;

public class TaskRunner {

    /**
     * 执行异步任务
     */
    public static void execute(Operation operation,
                                ResponseCallback callback) {
        // A null operation is dropped and no callback hook is ever called.
        if (operation == null)
            return;

        // Plain callbacks run on a worker thread; no callback or a LoggingCallback goes through AsyncTask
        if (callback != null && !(callback instanceof LoggingCallback)) {
            new Thread(new BackgroundRunnable(operation, callback)).start();
            return;
        }
        // A null callback also takes this path.
        new OperationAsyncTask(callback, operation).execute();
    }

}
