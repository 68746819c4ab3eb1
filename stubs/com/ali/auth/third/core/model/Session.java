// Stand-in for the Alibaba login session (com.ali.auth.third, not rebuilt): openId is null, that is,
// not logged in.
package com.ali.auth.third.core.model;

public class Session {

    public String openId;
}
