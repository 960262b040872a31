/*
 * Deposit page shown at index 0 of BankActivity. Once the host activity is created, it posts
 * ac=rate, keeps the reply in bankData and fills four summary TextViews. The put button opens a
 * deposit dialog that is built once and reused. It checks the entered amount against bankData's
 * putLeast, with a minimum of 1 until the reply arrives, then posts ac=put. A successful deposit
 * closes the dialog and fetches the summary again. The out button opens BankLogsActivity. The
 * network callbacks write into mView, so onCreateView must run before getData.
 */
package com.telsalia.bull.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;

import java.util.HashMap;
import java.util.Map;

public class BankFragment extends Fragment implements View.OnClickListener {

    /**
     * Taken from getActivity in onCreateView. Used for inflating, dialogs and error messages.
     */
    private Context mContext;
    private View mView;

    private TextView btnPut;
    private TextView btnOut;

    /**
     * Created on the first showPutDialog call and reused. putView is kept so each show can rebind
     * the confirm button.
     */
    private AlertDialog putDialog;
    private View putView;

    /**
     * Stays null until the first rate reply parses. Until then the deposit minimum falls back to
     * 1.
     */
    private BankData bankData;

    /**
     * 实例化方法，返回BankFragment实例
     *
     * @return BankFragment
     */
    public static BankFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        BankFragment bankFragment = new BankFragment();
        bankFragment.setArguments(args);
        return bankFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mView = View.inflate(mContext, R.layout.fragment_bank, null);
        btnPut = (TextView) mView.findViewById(R.id.btnPut);
        btnOut = (TextView) mView.findViewById(R.id.btnOut);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mView and both buttons exist when the request starts and
        // when its callback fills views.
        getData();

        btnPut.setOnClickListener(this);
        btnOut.setOnClickListener(this);
    }

    // 获取页面数据
    private void getData() {
        String url = "https://www.demo-site.example/plugin.php?id=yz_bank:deposit&mobile=2";
        Map<String, String> data = new HashMap<>();
        // The same endpoint serves rate, put, list and out. The ac value selects the action.
        data.put("ac", "rate");

        NetUtils.post(url, data, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }

            @Override
            public void onBefore(String json) {

            }

            @Override
            public void onSuccess(String json) {
                // A null parse result leaves the summary views unchanged.
                bankData = JSON.parseObject(json, BankData.class);
                if (bankData != null) {
                    TextView depositRate = (TextView) mView.findViewById(R.id.depositRate);
                    TextView lastIncome = (TextView) mView.findViewById(R.id.lastIncome);
                    TextView allIncome = (TextView) mView.findViewById(R.id.allIncome);
                    TextView allMoney = (TextView) mView.findViewById(R.id.allMoney);

                    depositRate.setText(bankData.getDepositRate());
                    lastIncome.setText(bankData.getLastIncome());
                    // Total income is shown with a leading plus sign.
                    allIncome.setText("+" + bankData.getAllIncome());
                    allMoney.setText(bankData.getAllMoney());
                }
            }
        });
    }

    // 显示存入框
    private void showPutDialog() {
        // The view is built only once, so text typed earlier stays in the amount field when the
        // dialog reopens.
        if (putDialog == null) {
            putView = View.inflate(mContext, R.layout.dialog_bank_despoit, null);
            ImageView btnClose = (ImageView) putView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    putDialog.dismiss();
                }
            });
            putDialog = new AlertDialog.Builder(mContext).setView(putView).create();
        }

        final EditText putMoney = (EditText) putView.findViewById(R.id.putMoney);
        TextView btnConfirm = (TextView) putView.findViewById(R.id.btnConfirm);
        // Rebound on every show. setOnClickListener replaces the earlier listener, so only one
        // handler runs per tap.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the error from an earlier tap before validating again.
                putMoney.setError(null);
                if (putMoney.getText().toString().isEmpty()) {
                    putMoney.setError("存入金额不能为空");
                    putMoney.requestFocus();
                } else {
                    // Example: with putLeast "100", an entry of "50" shows the 100-minimum error.
                    // An entry of "150" passes and is posted.
                    int min = 1;
                    if (bankData != null) {
                        min = Integer.valueOf(bankData.getPutLeast());
                    }
                    int amount;
                    try {
                        // Decimals such as "12.5", or values outside the int range, fail to parse.
                        // The method then returns with the dialog still open.
                        amount = Integer.valueOf(putMoney.getText().toString());
                    } catch (NumberFormatException e) {
                        putMoney.setError("存入金额必须为整数");
                        putMoney.requestFocus();
                        return;
                    }
                    if (amount < min) {
                        putMoney.setError("存入金额" + min + "元起");
                        putMoney.requestFocus();
                    } else {
                        // Posts the typed text rather than the parsed number. For example, "0100"
                        // passes as 100 but is sent as "0100".
                        putAction(putMoney.getText().toString());
                    }
                }
            }
        });

        putDialog.show();
    }

    private void putAction(String money) {
        final MemberData.MemberBean memberData = Function.getMemberData(mContext);
        // With no stored member or no token, the user goes to login instead of posting. The dialog
        // stays open.
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(mContext);
        } else {
            String url = "https://www.demo-site.example/plugin.php?id=yz_bank:deposit&mobile=2";
            Map<String, String> data = new HashMap<>();
            data.put("ac", "put");
            data.put("putMoney", money);

            NetUtils.post(url, data, new NetUtils.onDisposeListener() {
                @Override
                public void onFailure(int code) {
                    NetError.showError(mContext, code);
                }

                @Override
                public void onBefore(String json) {

                }

                @Override
                public void onSuccess(String json) {
                    MsgResult msgResult = JSON
                            .parseObject(json, MsgResult.class);
                    // Only code 200 counts as success. Any other code shows the server's message,
                    // and the dialog stays open.
                    if (msgResult.getCode() == 200) {
                        Dialog.toast(mContext, msgResult.getMsg());
                        putDialog.dismiss();
                        // Fetches the rate and totals again so the summary reflects the new
                        // deposit.
                        getData();  // 页面重新载入
                    } else {
                        NetError.showError(mContext, msgResult.getCode(), msgResult.getMsg());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler, and the view id tells them apart.
        switch (v.getId()) {
            case R.id.btnPut:
                showPutDialog();
                break;
            case R.id.btnOut:
                Intent intent = new Intent(mContext, BankLogsActivity.class);
                startActivity(intent);
                break;
        }
    }
}
