/*
 * Holds one address as eight strings set in the constructor and read through getters. Being
 * Serializable lets it be stored in intent extras. The fields are public, so other code can also
 * change them directly.
 */
package com.fennotro.ecommerce.data;

import java.io.Serializable;

/**
 * A delivery address. The customer's profile address has the id "-1" (or "" when read for the
 * bill); saved addresses carry the server's id.
 */
public class Address implements Serializable {

    /**
     * Every value is kept exactly as given, with nothing checked. Pincode and mobile number are
     * strings, so leading zeros are kept.
     */
    public String addressId, name, mobileNumber, address, city, district, state, pincode;

    public Address(String addressId, String name, String mobileNumber, String address, String city, String district, String state, String pincode) {
        this.addressId = addressId;
        this.name = name;
        this.mobileNumber = mobileNumber;
        this.address = address;
        this.city = city;
        this.district = district;
        this.state = state;
        this.pincode = pincode;
    }

    public String getAddressId() {
        return addressId;
    }

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getState() {
        return state;
    }

    public String getPincode() {
        return pincode;
    }
}
