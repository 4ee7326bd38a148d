/*
 * Carries a numeric login error code and maps it to a Chinese message for display. The code is
 * stored through setLoginErrorCode at construction, and the same public setter can change it
 * afterwards, so getErrorMessage always reflects the latest value.
 */
package com.tormevex.user;

public class LoginException extends Exception {

    public final static int SUCCESS = 0;
    public final static int CODE_ACCOUNT_LOCKED = 422;//账户锁定
    public final static int CODE_UNKNOWN = -1;//未知错误
    public final static int CODE_MULTIPLE_TIMES_ERROR = 412; //登录错误超过6次
    public final static int CODE_USER_NOT_EXIST = 420;//用户名不存在
    public final static int CODE_PASSWORD_ERROR = 460;//用户名或密码错误
    public final static int CODE_SERVER_ERROR_1 = 500;//服务器错误1
    public final static int CODE_SERVER_ERROR_2 = 503;//服务器错误2

    private static final long serialVersionUID = -4368396151762944135L;
    //登录错误编码
    private int loginErrorCode;

    public LoginException(int loginCode) {
        this.setLoginErrorCode(loginCode);
    }

    /**
     * 获取登录提示信息
     *
     * @return
     */
    public String getErrorMessage() {
        String loginMessage = "";
        int code = this.getLoginErrorCode();
        // Codes 500 and 503 share one message. SUCCESS, CODE_UNKNOWN and any code without a case
        // fall through to the empty string set above.
        switch (code) {
            case CODE_ACCOUNT_LOCKED:
                loginMessage = "账户被锁定";
                break;
            case CODE_MULTIPLE_TIMES_ERROR:
                loginMessage = "登录错误超过6次，请稍后";
                break;
            case CODE_USER_NOT_EXIST:
                loginMessage = "用户名不存在";
                break;
            case CODE_PASSWORD_ERROR:
                loginMessage = "账号或密码错误";
                break;
            case CODE_SERVER_ERROR_1:
            case CODE_SERVER_ERROR_2:
                loginMessage = "服务器错误";
                break;
        }
        return loginMessage;
    }

    public int getLoginErrorCode() {
        return loginErrorCode;
    }

    public void setLoginErrorCode(int loginErrorCode) {
        this.loginErrorCode = loginErrorCode;
    }

}
