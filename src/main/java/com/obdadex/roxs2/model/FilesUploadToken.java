/*
 * Gson model for an upload grant: a file_path plus a token that holds a target URL and a set of
 * form fields. The field names match those of an Amazon S3 browser-based POST upload (key, acl,
 * policy, Content-Type and the x-amz-* signing fields). Each level overrides toString, so printing
 * the outer object prints the whole tree, and null parts show as "null".
 */
package com.obdadex.roxs2.model;

import com.google.gson.annotations.SerializedName;

public class FilesUploadToken {

        public String file_path;
        public TokenBean token;

        @Override
        public String toString() {
                return "FilesUploadToken{" +
                        "file_path='" + file_path + '\'' +
                        ", token=" + token +
                        '}';
        }

        /**
         * Pairs the upload URL with the form fields that go with it.
         */
        public static class TokenBean {

                public FieldsBean fields;
                public String url;

                @Override
                public String toString() {
                        return "TokenBean{" +
                                "fields=" + fields +
                                ", url='" + url + '\'' +
                                '}';
                }

                public static class FieldsBean {

                        /**
                         * Maps the hyphenated JSON key to a legal Java field name.
                         */
                        @SerializedName("Content-Type")
                        public String ContentType;
                        public String acl;
                        public String key;
                        public String policy;
                        @SerializedName("x-amz-algorithm")
                        public String xamzalgorithm;
                        @SerializedName("x-amz-credential")
                        public String xamzcredential;
                        @SerializedName("x-amz-date")
                        public String xamzdate;
                        @SerializedName("x-amz-signature")
                        public String xamzsignature;

                        @Override
                        public String toString() {
                                return "FieldsBean{" +
                                        "ContentType='" + ContentType + '\'' +
                                        ", acl='" + acl + '\'' +
                                        ", key='" + key + '\'' +
                                        ", policy='" + policy + '\'' +
                                        ", xamzalgorithm='" + xamzalgorithm + '\'' +
                                        ", xamzcredential='" + xamzcredential + '\'' +
                                        ", xamzdate='" + xamzdate + '\'' +
                                        ", xamzsignature='" + xamzsignature + '\'' +
                                        '}';
                        }
                }
        }
}
