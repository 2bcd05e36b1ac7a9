/*
 * Task outcome callbacks that do nothing unless overridden; failure(String) forwards to failure().
 */
package com.calbeno.smartsupport.Tasks;

public abstract class ConditionalTaskHandler {
    public void success(){}
    public void failure(String errorMessage) {failure();}
    public void failure(){}
}
