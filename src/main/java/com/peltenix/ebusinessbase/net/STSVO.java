/*
 * Gson model of the getSts response: a request id plus two nested objects, AssumedRoleUser and
 * Credentials, each with plain getters and setters and no other logic.
 */
package com.peltenix.ebusinessbase.net;

import com.peltenix.eframework.net.IHttpVO;
import com.google.gson.annotations.SerializedName;

public class STSVO implements IHttpVO {

    public static class AssumedRoleUser implements IHttpVO {
        private String Arn;
        private String AssumedRoleId;

        public String getArn() {
            return Arn;
        }

        public String getAssumedRoleId() {
            return AssumedRoleId;
        }

        public void setArn(String Arn) {
            this.Arn = Arn;
        }

        public void setAssumedRoleId(String AssumedRoleId) {
            this.AssumedRoleId = AssumedRoleId;
        }
    }

    /**
     * Holds the four string values of the returned credential set; Expiration is kept as the raw
     * string and is not parsed.
     */
    public static class Credentials implements IHttpVO {
        private String AccessKeyId;
        private String AccessKeySecret;
        private String Expiration;
        private String SecurityToken;

        public String getAccessKeyId() {
            return AccessKeyId;
        }

        public String getAccessKeySecret() {
            return AccessKeySecret;
        }

        public String getExpiration() {
            return Expiration;
        }

        public String getSecurityToken() {
            return SecurityToken;
        }

        public void setAccessKeyId(String AccessKeyId) {
            this.AccessKeyId = AccessKeyId;
        }

        public void setAccessKeySecret(String AccessKeySecret) {
            this.AccessKeySecret = AccessKeySecret;
        }

        public void setExpiration(String Expiration) {
            this.Expiration = Expiration;
        }

        public void setSecurityToken(String SecurityToken) {
            this.SecurityToken = SecurityToken;
        }
    }

    /**
     * The three outer fields map to the capitalized keys AssumedRoleUser, Credentials and
     * RequestId.
     */
    @SerializedName("AssumedRoleUser")
    private AssumedRoleUser assumedRoleUser;
    @SerializedName("Credentials")
    private Credentials credentials;
    @SerializedName("RequestId")
    private String requestId;

    public AssumedRoleUser getAssumedRoleUser() {
        return assumedRoleUser;
    }

    /**
     * Null when the response has no Credentials object; callers read the values through the nested
     * getters.
     */
    public Credentials getCredentials() {
        return credentials;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setAssumedRoleUser(AssumedRoleUser assumedRoleUser) {
        this.assumedRoleUser = assumedRoleUser;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
