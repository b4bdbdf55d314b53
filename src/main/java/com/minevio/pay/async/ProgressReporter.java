package com.minevio.pay.async;

/**
 * Settings of an operation run through AsyncTask: it reports through that task.
 */
final class ProgressReporter extends RequestConfig {
    final OperationAsyncTask task;

    ProgressReporter(OperationAsyncTask task) {
        this.task = task;
    }
}
