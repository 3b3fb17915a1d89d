package com.ralsavik.precisionlabs.mixtank.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What PdfScreenActivity shows and shares: its title, the PDF's path under the uploads folder and
 * the email subject and (HTML) body. For MoreResourceActivity it also carries the PDF names and
 * the product name.
 */
public class Share implements Parcelable {
    public String headerText;
    public String url;
    public String emailSubject;
    public String emailBody;
    public ArrayList<String> pdfNames;
    public String productNames;

    public Share() {
    }

    private Share(Parcel in) {
        headerText = in.readString();
        url = in.readString();
        emailSubject = in.readString();
        emailBody = in.readString();
        pdfNames = in.createStringArrayList();
        productNames = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(headerText);
        dest.writeString(url);
        dest.writeString(emailSubject);
        dest.writeString(emailBody);
        dest.writeStringList(pdfNames);
        dest.writeString(productNames);
    }

    public static final Creator<Share> CREATOR = new Creator<Share>() {
        public Share createFromParcel(Parcel in) {
            return new Share(in);
        }

        public Share[] newArray(int size) {
            return new Share[size];
        }
    };
}
