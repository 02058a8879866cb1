/*
 * Carries a permission name, an int drawable value and a state string, and implements Parcelable
 * so instances can be passed in Intents or Bundles between Android components.
 */
package com.welrelin.android_opcenteryard_businessentity;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionsItem implements Parcelable {

	String permissionName;
	int permissionDrawable;
	String permissionState;

	public PermissionsItem(String permissionName, int permissionDrawable, String permissionState) {
		this.permissionName = permissionName;
		this.permissionDrawable = permissionDrawable;
		this.permissionState = permissionState;

	}

	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}

	public String getPermissionName() {
		return this.permissionName;
	}

	public void setPermissionDrawable(int permissionDrawable) {
		this.permissionDrawable = permissionDrawable;

	}

	public int getPermissionDrawable() {
		return this.permissionDrawable;
	}

	public void setpermissionState(String permissionState) {
		this.permissionState = permissionState;
	}

	public String getPermissionState() {
		return this.permissionState;
	}

	@Override
	public int describeContents() {
		// Zero flags that the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Reads fields in the exact order writeToParcel writes them: string, int, string; changing one
	 * side without the other corrupts the values read back.
	 */
	private PermissionsItem(Parcel in) {
		this.permissionName = in.readString();
		this.permissionDrawable = in.readInt();
		this.permissionState = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.permissionName);
		dest.writeInt(this.permissionDrawable);
		dest.writeString(this.permissionState);

	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances from a Parcel and to
	 * allocate arrays of them.
	 */
	public static final Parcelable.Creator<PermissionsItem> CREATOR = new Parcelable.Creator<PermissionsItem>() {
		public PermissionsItem createFromParcel(Parcel in) {
			return new PermissionsItem(in);
		}

		public PermissionsItem[] newArray(int size) {

			return new PermissionsItem[size];
		}
	};

}
