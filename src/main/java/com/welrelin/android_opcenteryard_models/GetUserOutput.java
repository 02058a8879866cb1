/*
 * Holds a user reply of username, success flag and message; Success is a primitive boolean, so a
 * reply that was never filled in reads as false.
 */
package com.welrelin.android_opcenteryard_models;

public class GetUserOutput {
    public String getUsername(){
        return this.Username;
    }
    public void setUsername(String value){
        this.Username=value;
    }
    private String Username;
    public boolean getSuccess(){
        return this.Success;
    }
    public void setSuccess(boolean value){
        this.Success=value;
    }
    private boolean Success;
    public String getMessage(){
        return this.Message;
    }
    public void setMessage(String value){
        this.Message=value;
    }
    private String Message;
}
