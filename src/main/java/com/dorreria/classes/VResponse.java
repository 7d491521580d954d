/*
 * Callback base for network results; subclasses must handle success and error text.
 */
package com.dorreria.classes;

public abstract class VResponse {
    public void preExecute() {

    }
    public abstract void onSuccess(String response);
    public abstract void onError(String error);
    public void postExecute() {

    }
}
