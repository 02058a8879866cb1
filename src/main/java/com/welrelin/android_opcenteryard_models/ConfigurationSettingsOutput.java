/*
 * Holds one setting as section, name, value and option strings. Each starts as an empty string, so
 * a getter returns "" rather than null unless a setter was given null.
 */
package com.welrelin.android_opcenteryard_models;

public class ConfigurationSettingsOutput {

    public String getSection(){
        return this.Section;
    }
    public void setSection(String value){
        this.Section=value;
    }
    private String Section="";
    public String getName(){
        return this.Name;
    }
    public void setName(String value){
        this.Name=value;
    }
    private String Name="";
    public String getValue(){
        return this.Value;
    }
    public void setValue(String value){
        this.Value=value;
    }
    private String Value="";
    public String getOption(){
        return this.Option;
    }
    public void setOption(String value){
        this.Option=value;
    }
    private String Option="";
}
