package com.welrelin.android_opcenteryard_models;

/**
 * Holds an app's package name, display name and version code. The fields are also public.
 */
public class AppInfo {
    public String getPackageName(){
        return this.PackageName;
    }
    public void setPackageName(String name1){
        this.PackageName=name1;
    }
    public String PackageName;
    public String getAppName(){
        return this.AppName;
    }
    public void setAppName(String name1){
        this.AppName=name1;
    }
    public String AppName;
    public int getAppVersionCode(){
        return this.AppVersionCode;
    }
    public void setAppVersionCode(int name1){
        this.AppVersionCode=name1;
    }
    public int AppVersionCode;
}
