/*
 * Describes an app by package name, app name and integer version code. The fields are public, so
 * setters and direct writes reach the same value, and an unset version code reads 0.
 */
package com.welrelin.android_opcenteryard_models;

public class AppInfo {
    public String getPackageName(){
        return this.PackageName;
    }
    public void setPackageName(String value){
        this.PackageName=value;
    }
    public String PackageName;
    public String getAppName(){
        return this.AppName;
    }
    public void setAppName(String value){
        this.AppName=value;
    }
    public String AppName;
    public int getAppVersionCode(){
        return this.AppVersionCode;
    }
    public void setAppVersionCode(int value){
        this.AppVersionCode=value;
    }
    public int AppVersionCode;
}
