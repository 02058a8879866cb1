package com.welrelin.android_opcenteryard_models;

/**
 * One setting row addressed by section and name. All four strings start as empty strings, not
 * null, until a setter stores null.
 */
public class ConfigurationSettingsOutput {

    public String getSection(){
        return this.Section;
    }
    public void setSection(String name1){
        this.Section=name1;
    }
    private String Section="";
    public String getName(){
        return this.Name;
    }
    public void setName(String name1){
        this.Name=name1;
    }
    private String Name="";
    public String getValue(){
        return this.Value;
    }
    public void setValue(String name1){
        this.Value=name1;
    }
    private String Value="";
    public String getOption(){
        return this.Option;
    }
    public void setOption(String name1){
        this.Option=name1;
    }
    private String Option="";
}
