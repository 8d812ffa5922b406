// Stand-in for the old WeChat SDK's response base class: the result code and the kind of request answered.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    /** 1 for a sign-in, 5 for a payment. */
    public abstract int getType();
}
