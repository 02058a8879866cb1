package com.welrelin.android_opcenteryard_models;

/**
 * Result of a user lookup. Success is a primitive and defaults to false; Username and Message
 * default to null.
 */
public class GetUserOutput {
    public String getUsername(){
        return this.Username;
    }
    public void setUsername(String name1){
        this.Username=name1;
    }
    private String Username;
    public boolean getSuccess(){
        return this.Success;
    }
    public void setSuccess(boolean name1){
        this.Success=name1;
    }
    private boolean Success;
    public String getMessage(){
        return this.Message;
    }
    public void setMessage(String name1){
        this.Message=name1;
    }
    private String Message;
}
