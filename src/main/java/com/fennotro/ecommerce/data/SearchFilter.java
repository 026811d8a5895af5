package com.fennotro.ecommerce.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * One search suggestion: what was found (id and name) and what kind of thing it is (type, one of
 * the shop.QrCollectionView codes). Picking it lists the products of that category, sub-category,
 * brand or product.
 */
public class SearchFilter implements SearchSuggestion {

    public String id, name, type;

    public SearchFilter(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public SearchFilter(Parcel parcel) {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.type = parcel.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /** The text the search view shows for this suggestion. */
    @Override
    public String getBody() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(type);
    }

    public static final Parcelable.Creator<SearchFilter> CREATOR = new Parcelable.Creator<SearchFilter>() {
        @Override
        public SearchFilter createFromParcel(Parcel parcel) {
            return new SearchFilter(parcel);
        }

        @Override
        public SearchFilter[] newArray(int size) {
            return new SearchFilter[size];
        }
    };
}
