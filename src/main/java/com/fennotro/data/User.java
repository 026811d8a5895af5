/*
 * Holds the signed-in member's profile as thirty-five public string fields with no constructor, so
 * a new User has every field null until something sets it, either directly or through a setter.
 * Getters and setters simply read and write the fields. Dates, flags and file references stay
 * text, so checking them means comparing strings. It does not implement Serializable, unlike the
 * data classes beside it, so as it stands it cannot be passed as a Serializable extra.
 */
package com.fennotro.data;

/**
 * The signed-in customer's profile as the member-details reply gives it (names follow the reply's
 * keys: city is the village, dist the district, paysrpint_onboard the payout onboarding flag).
 */
public class User {

    /**
     * Fields left unset stay null, so a caller that reads a getter for a key the reply lacked gets
     * null, not an empty string.
     */
    public String id;
    public String type;
    public String fname;
    public String middle_name;
    public String lname;
    public String address;
    /**
     * dob is free text with no date format enforced, so any parsing happens wherever it is read.
     */
    public String dob;
    public String pincode;
    public String city;
    public String dist;
    public String state;
    public String taluka;
    public String email;
    /**
     * mobile is text as well, so any leading plus sign or zero survives unchanged.
     */
    public String mobile;
    /**
     * adhar_no and pan_no are strings, so leading zeros and letters are kept as given.
     */
    public String adhar_no;
    public String pan_no;
    public String business_name;
    public String gst_number;
    /**
     * adhar_file through bank_document are kept as plain strings, not as image data or bytes.
     */
    public String adhar_file;
    public String adhar_file_back;
    public String pan_file;
    public String photo_file;
    public String bank_document;
    /**
     * The KYC fields are strings, so a status check must compare text, and nothing here limits
     * them to a fixed set of values.
     */
    public String kyc_status;
    public String kyc_location;
    public String kyc_time;
    public String ekyc_status;
    public String gender;
    public String marital_status;
    public String landmark;
    public String occupation;
    public String nominee_name;
    public String nominee_relation;
    public String paysrpint_onboard;
    public String is_premium;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    /**
     * middle_name, gender, marital_status, landmark, occupation, nominee_name, nominee_relation
     * and is_premium have setters but no getters, so code that reads them must use the public
     * field.
     */
    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTaluka() {
        return taluka;
    }

    public void setTaluka(String taluka) {
        this.taluka = taluka;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAdhar_no() {
        return adhar_no;
    }

    public void setAdhar_no(String adhar_no) {
        this.adhar_no = adhar_no;
    }

    public String getPan_no() {
        return pan_no;
    }

    public void setPan_no(String pan_no) {
        this.pan_no = pan_no;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getGst_number() {
        return gst_number;
    }

    public void setGst_number(String gst_number) {
        this.gst_number = gst_number;
    }

    public String getAdhar_file() {
        return adhar_file;
    }

    public void setAdhar_file(String adhar_file) {
        this.adhar_file = adhar_file;
    }

    public String getAdhar_file_back() {
        return adhar_file_back;
    }

    public void setAdhar_file_back(String adhar_file_back) {
        this.adhar_file_back = adhar_file_back;
    }

    public String getPan_file() {
        return pan_file;
    }

    public void setPan_file(String pan_file) {
        this.pan_file = pan_file;
    }

    public String getPhoto_file() {
        return photo_file;
    }

    public void setPhoto_file(String photo_file) {
        this.photo_file = photo_file;
    }

    public String getBank_document() {
        return bank_document;
    }

    public void setBank_document(String bank_document) {
        this.bank_document = bank_document;
    }

    public String getKyc_status() {
        return kyc_status;
    }

    public void setKyc_status(String kyc_status) {
        this.kyc_status = kyc_status;
    }

    public String getKyc_location() {
        return kyc_location;
    }

    public void setKyc_location(String kyc_location) {
        this.kyc_location = kyc_location;
    }

    public String getKyc_time() {
        return kyc_time;
    }

    public void setKyc_time(String kyc_time) {
        this.kyc_time = kyc_time;
    }

    public String getEkyc_status() {
        return ekyc_status;
    }

    public void setEkyc_status(String ekyc_status) {
        this.ekyc_status = ekyc_status;
    }

    /**
     * Like the other write-only setters, this stores the value unchanged, and the value can be
     * read back only through the public field.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setNominee_name(String nominee_name) {
        this.nominee_name = nominee_name;
    }

    public void setNominee_relation(String nominee_relation) {
        this.nominee_relation = nominee_relation;
    }

    /**
     * Returns the onboarding flag as the reply's text, so any test of it compares strings, and it
     * is null if never set.
     */
    public String getPaysrpint_onboard() {
        return paysrpint_onboard;
    }

    public void setPaysrpint_onboard(String paysrpint_onboard) {
        this.paysrpint_onboard = paysrpint_onboard;
    }

    /**
     * Stores is_premium as text. There is no matching getter, so readers use the public field, and
     * it stays null if the reply gave none.
     */
    public void setIs_premium(String is_premium) {
        this.is_premium = is_premium;
    }
}
