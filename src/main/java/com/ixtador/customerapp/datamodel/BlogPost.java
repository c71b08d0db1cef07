/*
 * Holds a news post sent by the server and passes it between screens as a Parcelable. The Parcel
 * constructor reads the fields back in exactly the order writeToParcel writes them, and CREATOR is
 * what Android uses to rebuild the object.
 */
package com.ixtador.customerapp.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A news post as the server sends it; handed to BlogPostActivity as a Parcelable extra.
 */
public class BlogPost implements Parcelable {
    public long id;
    public String title;
    public String author;
    public String date;
    public String summary;
    public String content;
    public String imagePath;

    public BlogPost() {}

    /**
     * The reads must follow writeToParcel's order: the id first as a long, then the six strings.
     * Swapping any two would put their values into the wrong fields.
     */
    protected BlogPost(Parcel in) {
        id = in.readLong();
        title = in.readString();
        author = in.readString();
        date = in.readString();
        summary = in.readString();
        content = in.readString();
        imagePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(date);
        dest.writeString(summary);
        dest.writeString(content);
        dest.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    public static final Creator<BlogPost> CREATOR = new Creator<BlogPost>() {
        @Override
        public BlogPost createFromParcel(Parcel in) {
            return new BlogPost(in);
        }

        @Override
        public BlogPost[] newArray(int size) {
            return new BlogPost[size];
        }
    };
}
