/*
 * Gson target for a user record in sign-in data, with each field bound to the JSON key named in
 * its annotation. isInactive and isDeleted are ints while isInvite is a boolean. The JSON must
 * therefore send numbers and a boolean respectively, or Gson throws while parsing.
 */
package com.ralsavik.android.lhtUserService.model.signIn;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * [UserDetailModel.java]
 * Purpose - Json response model for Sign in module.
 */

public class UserDetailModel {

    /**
     * Binds the JSON key "__v", which cannot be a Java field name, to v.
     */
    @SerializedName("__v")
    public int v;
    @SerializedName("_id")
    public String id;
    /**
     * These are longs, so values beyond the int range still parse.
     */
    @SerializedName("addedOn")
    public long addedOn;
    @SerializedName("modifiedOn")
    public long modifiedOn;
    @SerializedName("userID")
    public String userID;
    @SerializedName("lastName")
    public String lastName;
    @SerializedName("isInactive")
    public int isInactive;
    @SerializedName("phone")
    public String phone;
    @SerializedName("firstName")
    public String firstName;
    @SerializedName("emailID")
    public String emailID;
    @SerializedName("isDeleted")
    public int isDeleted;
    @SerializedName("password")
    public String password;
    @SerializedName("isInvite")
    public boolean isInvite;
    @SerializedName("middleName")
    public String middleName;
    @SerializedName("security")
    public SecurityModel security;
    @SerializedName("photo")
    public PhotoModel photo;
    @SerializedName("role")
    public List<RoleModel> role;

}
