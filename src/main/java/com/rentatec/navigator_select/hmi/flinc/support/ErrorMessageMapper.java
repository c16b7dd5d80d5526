/*
 * Maps an error code to a string resource id: 403 and 503 get their own messages, and every other
 * code falls back to the incorrect user or password text.
 */
package com.rentatec.navigator_select.hmi.flinc.support;

import com.rentatec.navigator_select.R;

public class ErrorMessageMapper {
  public static int getErrorMessageId(int errorCode) {
    int errorMsgId;
    switch (errorCode) {
      case 403:
        errorMsgId = R.string.flinc_sdk_error_login_failed_incorrect_user_text;
        break;
      case 503:
        errorMsgId = R.string.flinc_base_api_error_503;
        break;
      default:
        errorMsgId = R.string.flinc_sdk_error_login_failed_incorrect_user_or_pass_text;
        break;
    }
    return errorMsgId;
  }
}
