/*
 * Task callbacks plus a response string, empty until a task stores the server reply before
 * success().
 */
package com.calbeno.smartsupport.Tasks;

public abstract class ConditionalResponseTaskHandler extends ConditionalTaskHandler {

    private String response = "";

    public void setResponse(String response){
        this.response = response;
    }

    public String getResponse(){
        return response;
    }
}
