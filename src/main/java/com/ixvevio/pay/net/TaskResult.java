/*
 * Holds exactly one of a value or an error: success leaves error null and failure leaves value
 * null, so callers can branch on error != null.
 */
package com.ixvevio.pay.net;

/**
 * Outcome of an ApiTask: either a value or an error with a code (PayRequestTask.ResultCallback.ERROR_*).
 */
class TaskResult<T> {
    final T value;
    final TaskError error;

    private TaskResult(T value, TaskError error) {
        this.value = value;
        this.error = error;
    }

    static <T> TaskResult<T> success(T value) {
        return new TaskResult<>(value, null);
    }

    static <T> TaskResult<T> failure(int code, String msg, Throwable cause) {
        return new TaskResult<>(null, new TaskError(code, msg, cause));
    }

    /**
     * The error code travels beside the message and cause so callers can tell timeout, network,
     * auth and parse failures apart.
     */
    static class TaskError extends Exception {
        private final int code;

        TaskError(int code, String msg, Throwable cause) {
            super(msg, cause);
            this.code = code;
        }

        int getCode() {
            return code;
        }
    }
}
