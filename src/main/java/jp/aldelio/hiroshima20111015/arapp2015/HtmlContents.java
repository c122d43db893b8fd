/*
 * Carries a placemark's name and description between activities as a Parcelable, writing and
 * reading the two strings field by field.
 */
package jp.aldelio.hiroshima20111015.arapp2015;

import android.os.Parcel;
import android.os.Parcelable;

public class HtmlContents implements Parcelable {

    public String name;
    public String description;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the Parcel constructor, which reads the name first and then
        // the description.
        out.writeString(this.name);
        out.writeString(this.description);
    }

    // parcelableな読み出し型
    public static final Parcelable.Creator<HtmlContents> CREATOR
            = new Parcelable.Creator<HtmlContents>() {
        // Used by the framework to rebuild an instance from a parcel, for example when an Intent
        // extra is read back.
        public HtmlContents createFromParcel(Parcel in) {
            return new HtmlContents(in);
        }

        public HtmlContents[] newArray(int size) {
            return new HtmlContents[size];
        }
    };

    public HtmlContents(Parcel in){
        this.name = in.readString();
        this.description = in.readString();
    }

    /** コンストラクタ */
    public HtmlContents(String name, String description) {
        this.name = name;
        this.description = description;
    }
}
