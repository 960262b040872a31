/*
 * Shows the deposit summary and lets the user make a deposit. onActivityCreated starts getData,
 * which posts ac=rate, keeps the parsed BankData and fills four summary views found in mView. The
 * Put button opens a dialog that checks the amount against bankData's putLeast, and putAction then
 * posts ac=put with the user's formhash. A successful deposit dismisses the dialog and calls
 * getData again, so the summary and the minimum are reloaded from the server. The Out button opens
 * the deposit log screen.
 */
package com.telsalia.bull.activity.bank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.ResponseBean;
import com.telsalia.bull.data.UserProfileData;

import java.util.HashMap;
import java.util.Map;

public class BankFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View mView;
    private View putView;

    /**
     * Stays null until the first summary response parses. Until then the deposit check uses a
     * minimum of 1.
     */
    private BankData bankData;

    /**
     * Created on the first showPutDialog and reused afterwards. putView holds its layout.
     */
    private AlertDialog putDialog;

    private TextView btnPut;
    private TextView btnOut;

    /**
     * Keeps the title in the arguments bundle, which the framework restores when the fragment is
     * recreated.
     */
    public static BankFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        BankFragment fragment = new BankFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // mView is kept in a field because the getData callback looks up the summary views in it
        // later.
        mView = View.inflate(mContext, R.layout.fragment_bank, null);

        btnPut = mView.findViewById(R.id.btnPut);
        btnOut = mView.findViewById(R.id.btnOut);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The request is asynchronous and the listeners are set right away. A deposit confirmed
        // before the response arrives is therefore checked against the default minimum of 1.
        getData();
        btnPut.setOnClickListener(this);
        btnOut.setOnClickListener(this);
    }

    private void getData() {

        final Map<String, String> map = new HashMap<>();
        map.put("ac", "rate");

        // Posts ac=rate and parses the whole response body as one BankData.
        NetUtils.post("https://api.example/plugin.php?id=yz_bank:deposit&mobile=2", map, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                bankData = JSON.parseObject(json, BankData.class);

                // If parsing yields null, the previous bankData is lost and the summary views keep
                // their old text.
                if (bankData != null) {
                    TextView depositRate = mView.findViewById(R.id.depositRate);
                    TextView lastIncome = mView.findViewById(R.id.lastIncome);
                    TextView allIncome = mView.findViewById(R.id.allIncome);
                    TextView allMoney = mView.findViewById(R.id.allMoney);

                    depositRate.setText(bankData.getDepositRate());
                    lastIncome.setText(bankData.getLastIncome());
                    // Total income is shown with a leading "+".
                    allIncome.setText("+" + bankData.getAllIncome());
                    allMoney.setText(bankData.getAllMoney());
                }
            }

            @Override
            public void onFailure(int failureCode) {
                NetError.showError(mContext, failureCode);
            }
        });
    }

    private void showPutDialog() {
        // The layout and close button are set up only once. Later calls reuse the same dialog and
        // view.
        if (putDialog == null) {
            putView = View.inflate(mContext, R.layout.dialog_bank_despoit, null);
            ImageView btnClose = putView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    putDialog.dismiss();
                }
            });

            putDialog = new AlertDialog.Builder(mContext).setView(putView).create();
        }

        // Looked up from the reused putView on each call, so the same EditText keeps any text left
        // from the previous showing.
        final EditText putMoney = putView.findViewById(R.id.putMoney);
        TextView btnConfirm = putView.findViewById(R.id.btnConfirm);
        // Setting the listener on each showing replaces the previous one, so only one confirm
        // handler is ever attached.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the error from the previous attempt before checking again.
                putMoney.setError(null);
                if (putMoney.getText().toString().isEmpty()) {
                    putMoney.setError("存入金额不能为空");
                    putMoney.requestFocus();
                } else {
                    int putLeast = 1;
                    if (bankData != null) {
                        putLeast = Integer.valueOf(bankData.getPutLeast());
                    }
                    int amount;
                    try {
                        // Only whole numbers pass: "50" gives 50, while "12.5" or "abc" throw,
                        // show an error and stop here.
                        amount = Integer.valueOf(putMoney.getText().toString());
                    } catch (NumberFormatException e) {
                        putMoney.setError("存入金额须为整数");
                        putMoney.requestFocus();
                        return;
                    }
                    // With putLeast 100, an amount of 50 shows "存入金额100元起". An amount of 100 or
                    // more goes on to putAction.
                    if (amount < putLeast) {
                        putMoney.setError("存入金额" + putLeast + "元起");
                        putMoney.requestFocus();
                    } else {
                        // The original text is sent, not the parsed int, so an entry such as "050"
                        // is posted as typed.
                        putAction(putMoney.getText().toString());
                    }
                }
            }
        });

        putDialog.show();
    }

    private void putAction(String putMoney) {

        UserProfileData data = Function.getUserProfile(mContext);
        // A missing profile, or member_uid "0", sends the user to login and no request is made.
        if (data == null || data.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(mContext);
        } else {
            final Map<String, String> map = new HashMap<>();
            map.put("ac", "put");
            map.put("putMoney", putMoney);
            // The formhash from the stored profile accompanies the deposit request.
            map.put("formhash", data.getVariables().getFormhash());
            map.put("subput", "true");

            NetUtils.post("https://api.example/plugin.php?id=yz_bank:deposit&mobile=2", map, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String json) {
                    ResponseBean responseBean = JSON.parseObject(json, ResponseBean.class);
                    // Success is recognised only by the code string "success". On success the
                    // message is shown, the dialog closed and the summary reloaded so the new
                    // totals appear.
                    if (responseBean.getCode().equals("success")) {
                        Function.toast(mContext, responseBean.getMsg());
                        putDialog.dismiss();
                        getData();
                    } else {
                        // Any other code is passed with its message to NetError for display, and
                        // the dialog stays open.
                        NetError.showMsg(mContext, responseBean.getCode(), responseBean.getMsg());
                    }
                }

                @Override
                public void onFailure(int failureCode) {
                    NetError.showError(mContext, failureCode);
                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPut:
                showPutDialog();
                break;
            case R.id.btnOut:
                // Opens the same log screen that BankActivity's menu opens on page 0.
                startActivity(new Intent(mContext, BankLogActivity.class));
                break;
        }
    }
}
