/*
 * Carries either a successful result or the exception that prevented it, with isValid telling
 * which. getFromResult and getFromError are instance methods that ignore the receiver's fields and
 * return a new object.
 */
package com.talratra.ionut.bizzy.utils;

public class ModelWithValidation<T> {

    private boolean valid;
    private T result;
    private Exception exception;

    /**
     * An instance made here is invalid, with a null result and a null exception.
     */
    public ModelWithValidation() {

    }

    private ModelWithValidation(boolean valid, T result, Exception exception) {
        this.valid = valid;
        this.result = result;
        this.exception = exception;
    }

    public ModelWithValidation<T> getFromResult(T result) {
        return new ModelWithValidation<>(true, result, null);
    }

    public ModelWithValidation<T> getFromError(Exception exception) {
        return new ModelWithValidation<>(false, null, exception);
    }

    public boolean isValid() {
        return valid;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
