/*
 * Shows one of several SDK screens in a single activity, picked by the SHOW_TAG_FRAGMENT extra,
 * and reports back through setResult with a per-screen result code and extras. The account,
 * real-name and phone forms send requests through HttpManager and disable the pressed button while
 * a request is open. They print problems in the layout's xy_tv_msg view. Layouts and views are
 * looked up by name at run time, so each layout must contain the ids its screen uses. mTag and
 * mData are read once in onCreate and also steer back handling and the bind-phone skip button.
 */
package com.zalbetix.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.xy.sdk.http.api.HttpManager;
import com.xy.sdk.http.api.ResponseData;
import com.xy.sdk.http.api.client.OpenCallBack;
import com.xy.sdk.mysdk.utils.LogUtil;
import com.xy.sdk.mysdk.utils.ToastUtils;
import com.zalbetix.sdk.api.utils.JJUtils;

import java.security.SecureRandom;
import java.util.Locale;

/** The SDK's own screens (login, quick account, exit, real name, customer service, bind phone), chosen by SHOW_TAG_FRAGMENT. */
public class XYYXActivity extends Activity {

    /**
     * Alphabet of 62 letters and digits for generated quick-account passwords.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * Draws both the digits of the generated account name and the password characters.
     */
    private final SecureRandom mRandom = new SecureRandom();
    private int mTag;
    private String mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which no case matches, so the activity finishes at once.
        mTag = getIntent().getIntExtra("SHOW_TAG_FRAGMENT", 0);
        mData = getIntent().getStringExtra("ACTIVITY_SEND_DATA");
        LogUtil.d("XYYXActivity--->tag=" + mTag + " data=" + mData);
        // Tags 31 and 42 share the login screen and differ only in its title.
        switch (mTag) {
            case 31:
            case 42:
                showLogin();
                break;
            case 43:
                showQuick();
                break;
            case 34:
                showExit();
                break;
            case 35:
                showRealName();
                break;
            case 37:
                showKefu();
                break;
            case 39:
                showBindPhone();
                break;
            default:
                finish();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // Tag 39 with data "2" is the bind-phone screen with its skip button hidden. Back is
        // swallowed as well, so on that screen only a successful bind finishes the activity.
        if (mTag == 39 && "2".equals(mData)) {
            return;
        }
        super.onBackPressed();
    }

    private void showLogin() {
        setContentView(JJUtils.getLayoutResId(this, "xy_activity_login"));
        ((TextView) find("xy_tv_title")).setText(mTag == 42 ? "重新登录" : "账号登录");
        bindUserForm("xy_btn_login", false);
        // Switching to the quick screen replaces the whole layout inside this activity, while mTag
        // keeps its login value.
        find("xy_tv_quick").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuick();
            }
        });
    }

    private void showQuick() {
        setContentView(JJUtils.getLayoutResId(this, "xy_activity_quick"));
        final EditText account = (EditText) find("xy_et_account");
        final EditText password = (EditText) find("xy_et_password");
        // The name is "xy" followed by 6 random digits appended as text, for example xy048213, so
        // leading zeros are kept.
        StringBuilder uname = new StringBuilder("xy");
        for (int i = 0; i < 6; i++) {
            uname.append(mRandom.nextInt(10));
        }
        // The password is 8 characters, each drawn uniformly from the 62 in CHARS.
        StringBuilder pwd = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            pwd.append(CHARS.charAt(mRandom.nextInt(CHARS.length())));
        }
        account.setText(uname);
        password.setText(pwd);
        // The fields are prefilled but editable, and register sends whatever they hold when the
        // button is pressed, trimmed.
        bindUserForm("xy_btn_register", true);
    }

    /** The account form's button: empty fields are told on the screen, else register or login. */
    private void bindUserForm(String buttonId, final boolean register) {
        // The views are taken from the layout that is current now, so this must run after the
        // setContentView of the screen it serves.
        final EditText account = (EditText) find("xy_et_account");
        final EditText password = (EditText) find("xy_et_password");
        find(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uname = account.getText().toString().trim();
                String pwd = password.getText().toString().trim();
                // Trimmed values are checked, so input made only of spaces counts as empty and no
                // request is sent.
                if (TextUtils.isEmpty(uname) || TextUtils.isEmpty(pwd)) {
                    showMsg("账号或密码不能为空");
                    return;
                }
                // The button stays disabled until the reply arrives. userCallback re-enables it on
                // every reply, so a failed try can be repeated.
                v.setEnabled(false);
                if (register) {
                    new HttpManager(XYYXActivity.this).registerReauest(uname, pwd, userCallback(v));
                } else {
                    new HttpManager(XYYXActivity.this).loginReauest(uname, pwd, userCallback(v));
                }
            }
        });
    }

    /** Login and register reply: 200 ends with result 31 and the user JSON, anything else is shown. */
    private OpenCallBack userCallback(final View button) {
        return new OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                button.setEnabled(true);
                if (data.getCode() == 200) {
                    Intent intent = new Intent();
                    // A null payload is sent as "{}", so the caller always receives a JSON object
                    // string.
                    intent.putExtra("ACTIVITY_SEND_DATA", data.getData() == null ? "{}" : data.getData());
                    setResult(31, intent);
                    finish();
                } else {
                    showMsg(data.getMsg());
                }
            }

            @Override
            public void onFail(int code, String msg) {
                button.setEnabled(true);
                showMsg("网络异常，请重试");
            }
        };
    }

    private void showExit() {
        setContentView(JJUtils.getLayoutResId(this, "xy_activity_exit"));
        find("xy_btn_exit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishExit puts 0 for the exit button and 1 for continue as an int extra under
                // result 34.
                finishExit(0);
            }
        });
        find("xy_btn_continue").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishExit(1);
            }
        });
    }

    private void finishExit(int flag) {
        Intent intent = new Intent();
        intent.putExtra("ACTIVITY_SEND_DATA", flag);
        setResult(34, intent);
        finish();
    }

    private void showRealName() {
        setContentView(JJUtils.getLayoutResId(this, "xy_activity_realname"));
        final EditText name = (EditText) find("xy_et_name");
        final EditText idCard = (EditText) find("xy_et_idcard");
        find("xy_btn_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String realName = name.getText().toString().trim();
                // Upper-casing lets a lower-case final x pass the check below, and the server
                // receives it as X.
                String id = idCard.getText().toString().trim().toUpperCase(Locale.ROOT);
                if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(id)) {
                    showMsg("姓名和身份证号不能为空");
                    return;
                }
                // matches() needs the whole string to fit 17 digits and then a digit or X. So
                // 12345678901234567x becomes ...567X and passes, while 17 or 19 characters fail.
                if (!id.matches("\\d{17}[\\dX]")) {
                    showMsg("身份证号码格式错误");
                    return;
                }
                v.setEnabled(false);
                new HttpManager(XYYXActivity.this).realNameReauest(realName, id, new OpenCallBack() {
                    @Override
                    public void onSuccess(ResponseData data) {
                        v.setEnabled(true);
                        if (data.getCode() == 200) {
                            finishRealName(data.getData() == null ? "{}" : data.getData());
                        } else {
                            showMsg(data.getMsg());
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        v.setEnabled(true);
                        showMsg("网络异常，请重试");
                    }
                });
            }
        });
        find("xy_btn_later").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later ends with the same result 35 but with no ACTIVITY_SEND_DATA extra.
                finishRealName(null);
            }
        });
    }

    /** false: the payload goes on to the anti-addiction rules; a null payload is left out. */
    private void finishRealName(String data) {
        Intent intent = new Intent();
        // The code extra is false on both routes, so only the presence of ACTIVITY_SEND_DATA tells
        // a submitted name from a deferred one.
        intent.putExtra("ACTIVITY_SEND_CODE", false);
        if (data != null) {
            intent.putExtra("ACTIVITY_SEND_DATA", data);
        }
        setResult(35, intent);
        finish();
    }

    private void showKefu() {
        setContentView(JJUtils.getLayoutResId(this, "xy_activity_kefu"));
        find("xy_btn_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller gets the activity default, RESULT_CANCELED,
                // with no data.
                finish();
            }
        });
    }

    private void showBindPhone() {
        setContentView(JJUtils.getLayoutResId(this, "xy_activity_bindphone"));
        final EditText mobile = (EditText) find("xy_et_mobile");
        View skip = find("xy_btn_skip");
        // Data "2" hides skip, which together with onBackPressed leaves a successful bind as the
        // only way out.
        if ("2".equals(mData)) {
            skip.setVisibility(View.GONE);
        }
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping sets no result, so the caller sees RESULT_CANCELED.
                finish();
            }
        });
        find("xy_btn_bind").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setEnabled(false);
                // The number is sent trimmed with no local check, so even an empty field makes a
                // request and the server's reply decides.
                new HttpManager(XYYXActivity.this).bindPhoneReauest(mobile.getText().toString().trim(),
                        new OpenCallBack() {
                            @Override
                            public void onSuccess(ResponseData data) {
                                v.setEnabled(true);
                                if (data.getCode() == 200) {
                                    ToastUtils.showToast(XYYXActivity.this, "绑定成功");
                                    // Unlike the other forms, success shows a toast and returns
                                    // RESULT_OK with no extras.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    showMsg(data.getMsg());
                                }
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                v.setEnabled(true);
                                showMsg("网络异常，请重试");
                            }
                        });
            }
        });
    }

    /**
     * Ids are resolved by name in this app's package, and a name with no such id resolves to 0.
     */
    private View find(String id) {
        return findViewById(JJUtils.getIDResId(this, id));
    }

    /**
     * Every screen that reports problems this way needs a TextView with id xy_tv_msg in its
     * layout.
     */
    private void showMsg(String msg) {
        ((TextView) find("xy_tv_msg")).setText(msg);
    }
}
