/*
 * Holds one stored message as an index plus the request type, request string and XML data, all
 * kept as text, each with a getter and setter.
 */
package com.welrelin.android_opcenteryard_models;

public class MesgStore {
    private long trans_index;
    public long getTransIndex()
    {
        return trans_index;
    }

    public void setTransIndex(long value)
    {
        trans_index = value;
    }
    private String trans_req_type;

    /**
     * Leaves all three strings null and the index at 0.
     */
    public MesgStore()
    {

    }

    /**
     * Sets the three strings but not the index, which stays 0 until setTransIndex. All three
     * arguments are strings, so callers must keep the order XML data, type, request string or the
     * values land in the wrong fields.
     */
    public MesgStore(String xmlData, String reqType, String reqString)
    {
        trans_xml_data = xmlData;
        trans_req_type = reqType;
        trans_req_string  = reqString;
    }
    public String getTransReqType()
    {
        return trans_req_type;
    }

    public void setTransReqType(String value)
    {
        trans_req_type = value;
    }

    private String trans_req_string;

    public String getTransReqString()
    {
        return trans_req_string;
    }

    public void setTransReqString(String value)
    {
        trans_req_string = value;
    }
    private String trans_xml_data;

    public String getTransXMLData()
    {
        return trans_xml_data;
    }

    public void setTransXMLData(String value)
    {
        trans_xml_data = value;
    }
}
