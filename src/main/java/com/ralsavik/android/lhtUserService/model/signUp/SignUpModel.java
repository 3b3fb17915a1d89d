/*
 * Gson tree for the register-user response. "responseData" carries a sessionToken and userDetails,
 * and userDetails nests a photo object and a list of roles. Every nested class is static, so Gson
 * can instantiate it without an enclosing instance. These types are separate from the sign-in user
 * classes, so a field change in one does not reach the other.
 */
package com.ralsavik.android.lhtUserService.model.signUp;

import com.google.gson.annotations.SerializedName;
import com.ralsavik.android.lhtUserService.model.base.ServiceResponseBaseModel;

import java.util.List;

/**
 * [SignUpModel.java]
 * Purpose - Json response model class for callSignUpMS() method.
 */

public class SignUpModel extends ServiceResponseBaseModel {
    @SerializedName("responseData")
    public ResponseDataModel responseData;

    public static class ResponseDataModel {
        /**
         * Left null when the response has no "sessionToken" key; Gson does not fail on missing
         * keys.
         */
        @SerializedName("sessionToken")
        public String sessionToken;
        @SerializedName("userDetails")
        public UserDetailsModel userDetails;

        public static class UserDetailsModel {
            @SerializedName("__v")
            public int v;
            @SerializedName("_id")
            public String id;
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
            /**
             * The wildcard element type makes Gson use its default types. Objects become
             * LinkedTreeMap, numbers become Double, and arrays become ArrayList, so callers must
             * cast each element.
             */
            @SerializedName("invitedBy")
            public List<?> invitedBy;
            @SerializedName("photo")
            public PhotoModel photo;
            /**
             * Parsed from a JSON array. A single role object in place of an array makes Gson
             * throw.
             */
            @SerializedName("role")
            public List<RoleModel> role;

            public static class PhotoModel {
                @SerializedName("fileName")
                public String fileName;
                @SerializedName("url")
                public String url;
                /**
                 * Stored as long, as in the enclosing user record, so large numeric values parse
                 * without overflow.
                 */
                @SerializedName("addedOn")
                public long addedOn;
                @SerializedName("modifiedOn")
                public long modifiedOn;
            }

            public static class RoleModel {
                @SerializedName("_id")
                public String id;
                @SerializedName("roleID")
                public String roleID;
                @SerializedName("addedOn")
                public long addedOn;
                @SerializedName("modifiedOn")
                public long modifiedOn;
                @SerializedName("description")
                public String description;
                @SerializedName("title")
                public String title;
                /**
                 * An int, not a boolean, so a JSON true or false here fails parsing.
                 */
                @SerializedName("isInactive")
                public int isInactive;
                @SerializedName("isDeleted")
                public int isDeleted;

            }
        }
    }
}
