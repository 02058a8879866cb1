/*
 * Holds one recorded vehicle damage as area, damage type and severity, each with a code and a
 * display name, plus an optional photo file name and path and picture bytes. getFullCode joins the
 * three codes, and RequiresExplanation checks the area code.
 */
package com.welrelin.android_opcenteryard_businessentity;

public class DamageRecord 
{
	private String mAreaCode = "";
	private String mAreaName = "";
	private String mDamageCode = "";
	private String mDamageName = "";
	private String mSeverityCode = "";
	private String mSeverityName = "";
	private String mFileName ="";
	private String mFilePath ="";
	/**
	 * No constructor sets the picture; it is only filled through setDamagePic.
	 */
	private Byte[] mDamagePic = null;
			
	public DamageRecord() {}

	public DamageRecord(String AreaName, String AreaCode, String DamageName, 
						String DamageCode, String SeverityName, String SeverityCode)
    {
        mAreaName = AreaName;
        mAreaCode = AreaCode;
        mDamageName = DamageName;
        mDamageCode = DamageCode;
        mSeverityName = SeverityName;
        mSeverityCode = SeverityCode;
    }

    /**
     * The same as the six-argument constructor, and it also records the photo's file name and
     * path.
     */
    public DamageRecord(String AreaName, String AreaCode, String DamageName,
    					String DamageCode, String SeverityName, String SeverityCode,
    					String FileName, String FilePath)
	{
	    mAreaName = AreaName;
    	mAreaCode = AreaCode;
        mDamageName = DamageName;
        mDamageCode = DamageCode;
        mSeverityName = SeverityName;
        mSeverityCode = SeverityCode;
        mFileName = FileName;
        mFilePath = FilePath;
	}
    
    /**
     * Joins the codes as they are, with no separator or padding: area "12", damage "03" and
     * severity "4" give "12034". Because nothing pads the parts, area "1" with damage "23" gives
     * the same "123" as area "12" with damage "3".
     */
    public String getFullCode()
    {
    	return mAreaCode + mDamageCode + mSeverityCode;
    }
   
    public String getAreaName() { return mAreaName; }
    public void setAreaName(String value) { mAreaName = value; }
    public String getAreaCode() { return mAreaCode; }
    public void setAreaCode(String value) { mAreaCode = value; }
    public String getDamageName() { return mDamageName; }
    public void setDamageName(String value) { mDamageName = value; }
    public String getDamageCode() { return mDamageCode; }
    public void setDamageCode(String value) { mDamageCode = value; }
    public String getSeverityName() { return mSeverityName; }
    public void setSeverityName(String value) { mSeverityName = value; }
    public String getSeverityCode() { return mSeverityCode; }
    public void setSeverityCode(String value) { mSeverityCode = value; }
    public String getFileName() { return mFileName; }
    public void setFileName(String value) { mFileName = value; }
    public String getFilePath() { return mFilePath; }
    public void setFilePath(String value) { mFilePath = value; }
    public Byte[] getDamagePic() { return mDamagePic; }
    public void setDamagePic(Byte[] value) { mDamagePic = value; }

	/**
	 * True only when the area code is exactly "82" or "98", so "082" or "82 " does not match. A
	 * null area code set through a setter or constructor throws NullPointerException.
	 */
	public boolean RequiresExplanation()
	{
		return (getAreaCode().equals("82") || getAreaCode().equals("98"));
    }

}
