/*
 * Builds the multipart edit-member upload from the EditMember screen reached through owner.
 * getFileParams attaches up to four compressed JPEG images, each skipped when its lock flag is set
 * or its view is empty. getParams gathers the trimmed form fields, session values and the stored
 * password into one JSON object, then sends it encrypted as data with a hash of the plain text.
 * MemberUpdateResponseListener and MemberUpdateErrorListener receive the outcome.
 */
package com.fennotro.other_services;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Context;
import android.content.SharedPreferences;

import app.core.CryptoBundle;
import app.core.MultipartRequest;

import com.android.volley.Response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.AppConstants;
import app.core.AppUtils;
import app.util.HashUtils;
import app.util.InputUtils;
import com.android.volley.NetworkResponse;

public final
class MemberUpdateRequest extends MultipartRequest{

	/**
	 * Gives access to the EditMember screen whose image views, text fields and lock flags are read
	 * when Volley asks for the body.
	 */
	public final EditMember.ProgressDialogHolder owner;

	public MemberUpdateRequest(EditMember.ProgressDialogHolder holder, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener){
		super(url, listener, errorListener);
		owner=holder;
	}
	@Override
	public final Map<String, CryptoBundle> getFileParams() {
		Map<String, CryptoBundle> params = new HashMap<>();
        Bitmap image;
		String tag;
		// One timestamp is shared by all four files, so their names carry the same number, for
		// example aadhar_, then the timestamp, then .jpg.
		long timestamp=System.currentTimeMillis();
		// Each image is added only when its lock flag is false and its view holds a drawable. If
		// no image qualifies, the returned map is empty.
		if(!owner.editMember.aadhaarLocked){
				if(owner.editMember.aadhaarImage.getDrawable()!=null){
						// The cast requires the drawable to be a BitmapDrawable; any other
						// drawable type throws ClassCastException.
						image = ((BitmapDrawable) owner.editMember.aadhaarImage.getDrawable()).getBitmap();
						tag=InputUtils.concatLong("aadhar_",timestamp,".jpg");
						// compressBitmap takes a kind string with the bitmap, and the front and
						// back images both pass AADHAAR.
						byte[] compressedImage = owner.editMember.compressBitmap(image,"AADHAAR");
						params.put("aadhar_file",new CryptoBundle(tag,compressedImage,"image/jpeg"));
				}
       	 	}
			if(!owner.editMember.aadhaarBackLocked){
				if(owner.editMember.aadhaarBackImage.getDrawable()!=null) {
					image = ((BitmapDrawable) owner.editMember.aadhaarBackImage.getDrawable()).getBitmap();
					tag=InputUtils.concatLong("aadhar_back",timestamp,".jpg");
					byte[] compressedImage = owner.editMember.compressBitmap(image,"AADHAAR");
					// The back image goes under the key aadhaar_back_file, while the front uses
					// aadhar_file; the two spellings are kept as they stand.
					params.put("aadhaar_back_file", new CryptoBundle(tag,compressedImage, "image/jpeg"));
				}
       	 	}
			if(!owner.editMember.panLocked){
					if(owner.editMember.panImage.getDrawable()!=null) {
						image = ((BitmapDrawable) owner.editMember.panImage.getDrawable()).getBitmap();
						tag=InputUtils.concatLong("pan_",timestamp,".jpg");
						byte[] compressedImage = owner.editMember.compressBitmap(image,"PAN");
						params.put("pan_file",new CryptoBundle(tag,compressedImage,"image/jpeg"));
					}
       	 	}
			if(!owner.editMember.photoLocked){
					if(owner.editMember.photoImage.getDrawable()!=null){
						image = ((BitmapDrawable) owner.editMember.photoImage.getDrawable()).getBitmap();
						tag=InputUtils.concatLong("photo_",timestamp,".jpg");
						byte[] compressedImage = owner.editMember.compressBitmap(image,"PHOTO");
						params.put("photo_file", new CryptoBundle(tag,compressedImage, "image/jpeg"));
					}
			}
			return params;
	}
   
	@Override
	public final Map<String, String> getParams(){
		Map<String, String> params = new HashMap<>();
		// All form values are trimmed and put into one JSON object, which is encrypted as a whole
		// at the end.
		JSONObject jsonObject=new JSONObject();

			try {
				jsonObject.put("downline_customer", owner.editMember.customerId);
				jsonObject.put("business_name", owner.editMember.businessName.getText().toString().trim());
				jsonObject.put("gst_number", owner.editMember.gstNumber.getText().toString().trim());
				jsonObject.put("first_name", owner.editMember.firstName.getText().toString().trim());
				jsonObject.put("last_name", owner.editMember.lastName.getText().toString().trim());
				String dateOfBirth="";
				try {
					// The field shows dd/MM/yyyy, but the server gets yyyy-MM-dd, so 05/01 with a
					// four-digit year becomes that year followed by -01-05. If the text does not
					// parse, date_of_birth is sent as an empty string.
					Date date = new SimpleDateFormat("dd/MM/yyyy").parse(owner.editMember.birthDate.getText().toString().trim());
					dateOfBirth=new SimpleDateFormat("yyyy-MM-dd").format(date);
				} catch (ParseException ex) {
					ex.printStackTrace();
				}
				jsonObject.put("date_of_birth", dateOfBirth);
				jsonObject.put("address", owner.editMember.address.getText().toString().trim());
				// The city field is sent under the key village.
				jsonObject.put("village", owner.editMember.city.getText().toString().trim());
				jsonObject.put("pincode", owner.editMember.pincode.getText().toString().trim());
				jsonObject.put("taluka", owner.editMember.taluka.getText().toString().trim());
				jsonObject.put("district", owner.editMember.district.getText().toString().trim());
				jsonObject.put("state", owner.editMember.state.getText().toString().trim());
				jsonObject.put("package_id", owner.editMember.packageIdView.getText().toString().trim());
				jsonObject.put("aadhaar_number", owner.editMember.aadhaarNumber.getText().toString().trim());
				jsonObject.put("pan_number", owner.editMember.panNumber.getText().toString().trim());
				// Token and customer values come from static fields in AppConstants and AppUtils
				// rather than from the form.
				jsonObject.put("securityToken", AppConstants.SECURITY_TOKEN);
				jsonObject.put("comman_token", AppUtils.commonToken);
				jsonObject.put("firebase_token", AppUtils.firebaseToken);
				jsonObject.put("customer_id", AppUtils.customerId);
				// The password is looked up first under pass in google_login_pref and then under
				// password in login_pref. The first one found is run through AppUtils.decrypt, and
				// if neither exists an empty string is sent.
				SharedPreferences googleLoginPrefs = owner.editMember.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
				String pass="";
				if(googleLoginPrefs.contains("pass")){
					pass=googleLoginPrefs.getString("pass", "");
			
					pass=AppUtils.decrypt(pass);
				}else{
					SharedPreferences loginPrefs = owner.editMember.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
					if(loginPrefs.contains("password")){
						pass=loginPrefs.getString("password", "");
						pass=AppUtils.decrypt(pass);
					}
				}
				jsonObject.put("password",pass);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			// data carries the encrypted JSON, while hash is computed over the plain JSON text
			// rather than the encrypted string.
			String data=AppUtils.encrypt(jsonObject.toString());
			String hash=HashUtils.computeHash(jsonObject.toString());
			params.put("data", data);
			params.put("hash", hash);
			return params;
	}
}
