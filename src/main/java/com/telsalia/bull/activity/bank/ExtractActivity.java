/*
 * Lets a signed-in user withdraw one of two balances to WeChat or Alipay, and lists bidding tasks
 * as another way to earn. onCreate parses the AssetsData JSON passed under the "bankVar" extra,
 * fills the fee descriptions, wires the radio group that sets vipExtract and builds the task list.
 * onResume then calls setData, which reads the application's user profile, works out the
 * withdrawable amounts after fees and arms the confirm button. Confirm opens a payout-method
 * dialog whose choice reaches doExtract, which posts the request and on success fires autoExtract
 * and shows a confirmation leading to the withdrawal log. bankVars, userInfo and vipExtract are
 * shared across these steps, and both dialogs are built once and reused.
 */
package com.telsalia.bull.activity.bank;

import com.telsalia.bull.activity.account.AssetsData;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.editor.PostOrderActivity;
import com.telsalia.bull.activity.taskdisplay.TaskBiddingActivity;
import com.telsalia.bull.activity.user.UserProfileActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.CommonBean;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for both mAccount and btnConfirm, dispatched by view id in onClick.
 */
public class ExtractActivity extends AppCompatActivity implements View.OnClickListener{

	private RadioButton extractCoin;
	private RadioButton extractCash;

	private TextView describeTwo;

	private TextView mAccount;//帐号设置
    private EditText extractMoney;
    private EditText extractPassword;

    private LinearLayout btnConfirm;

    /**
     * Stays null until a radio button is checked; it is sent as the vipExtract form field in
     * doExtract.
     */
    private String vipExtract;//false：普通提现，true：VIP提现

	/**
	 * Parsed from the intent extra in onCreate; index 0 of its coin list backs the extractCoin
	 * option and index 1 the extractCash option.
	 */
	private AssetsData bankVars;//数据
    private UserProfileData userInfo;//用户数据
	/**
	 * Built lazily by showExtractDialog and reused, so its listeners are attached only once.
	 */
	private AlertDialog extractDialog;
    private AlertDialog confirmDialog;
    /**
     * Kept so later calls to showConfirmDialog can reach the dialog's text and button after the
     * dialog itself is cached.
     */
    private View confirmView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract);
        Function.setStatusBarColor(this, "FULLSCREEN");

	    CommonToolbar toolbar = findViewById(R.id.toolbar);
	    toolbar.setFitsWindows( true );
	    toolbar.setStyle("white", "");
	    toolbar.setTitle("申请提现", Gravity.START);
	    toolbar.setMenuText("提现记录");
	    toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
		    @Override
		    public void menuItemClick(int itemId) {
	        	Intent extract = new Intent(ExtractActivity.this,ExtractLogActivity.class);
	        	startActivity(extract);
		    }
	    });

	    mAccount = findViewById(R.id.mAccount);
        extractCoin = findViewById(R.id.extractCoin);
        extractCash = findViewById(R.id.extractCash);
        describeTwo = findViewById(R.id.describeTwo);

        extractMoney = findViewById(R.id.extractMoney);
        extractPassword = findViewById(R.id.extractPassword);
        btnConfirm = findViewById(R.id.btnConfirm);

        TextView describeThree = findViewById(R.id.describeThree);
        TextView describeFour = findViewById(R.id.describeFour);

        String bankString = getIntent().getStringExtra("bankVar");
        // A missing extra gives null here, which the guard below treats like incomplete data.
        bankVars = JSON.parseObject(bankString, AssetsData.class);

        // At least two coin entries are required because both options read index 0 and index 1;
        // otherwise only a toast is shown and no radio listener is attached.
        if(bankVars!=null && bankVars.getCoin()!=null && bankVars.getCoin().size()>=2){
            // Any extPassword value other than "0" reveals the password box; its text is sent
            // either way.
            if(!bankVars.getExtPassword().equals("0")){
                LinearLayout extractPass = findViewById(R.id.passwordBox);
                extractPass.setVisibility(View.VISIBLE);
            }
            extractMoney.setHint("请输入提现金额（"+bankVars.getExtractLeast()+"元起提）");

            // Non-VIP coin fee is shown as twice coinTax, so coinTax "5" reads "10%, VIP 5%";
            // Integer.valueOf throws NumberFormatException if coinTax is not an integer string.
            describeThree.setText(bankVars.getCoin().get(0).getTitle()+"（手续费 "+
                                  Integer.valueOf(bankVars.getCoinTax())*2+"%，VIP会员 "+
                                  bankVars.getCoinTax()+"%）");
            describeFour.setText(bankVars.getCoin().get(1).getTitle()+"（手续费 "+
                                 bankVars.getCashTax()+"%，VIP会员 免费）");

            RadioGroup group = findViewById(R.id.extractGroup);
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The coin option sends "true" and the cash option "false" as vipExtract.
                    switch (checkedId) {
                        case R.id.extractCoin:
                            vipExtract = "true";
                            Log.d("tag", "onCheckedChanged: vipExtract"+vipExtract);
                            break;
                        case R.id.extractCash:
                            vipExtract = "false";
                            Log.d("tag", "onCheckedChanged: vipExtract"+vipExtract);
                            break;
                    }
                }
            });
            //默认选中第一个提现
            extractCoin.setChecked(true);
            //设置悬赏任务
            setBiddingTask();

        }else{
	        Function.toast(this, "数据遗漏，请返回重试！");
        }
    }


	@Override
	protected void onResume() {
		super.onResume();
		//设置基本数据
		setData();
	}

	//设置基本数据
	private void setData(){
        //用户数据
        userInfo = ((MyApplication) getApplication()).getUserProfile();
        // A null profile or a member_uid of "0" counts as not logged in; in that case the confirm
        // button gets no listener.
        if(userInfo==null || userInfo.getVariables().getMember_uid().equals("0")){
	        Jump.loginVerify(this);
        }else{
            // Reads payout details from the first space entry only.
            String alipay=userInfo.getVariables().getSpace().get(0).getAlipay();
            String realname=userInfo.getVariables().getSpace().get(0).getRealname();
            String mobile=userInfo.getVariables().getSpace().get(0).getMobile();
            // If any of the three fields is empty, the prompt is shown and made clickable, leading
            // to UserProfileActivity.
            if(alipay.isEmpty() || realname.isEmpty() || mobile.isEmpty()){
            	mAccount.setVisibility(View.VISIBLE);
            	mAccount.setText("请先完善提现资料！");
            	mAccount.setOnClickListener(this);
            }else{
            	mAccount.setVisibility(View.GONE);
            }
            if(!realname.isEmpty()){
	            describeTwo.setVisibility(View.VISIBLE);
                describeTwo.setText("帐户姓名（必须为："+realname+"，并且已实名认证）");
            }

            if(bankVars!=null && bankVars.getCoin()!=null && bankVars.getCoin().size()>=2){
                // feeRate holds a whole percent, so income minus income*feeRate/100 takes that
                // percentage off.
                float feeRate=0.0f; //手续费
                float coinIncome=Float.valueOf(bankVars.getCoin().get(0).getNum());
                float cashIncome=Float.valueOf(bankVars.getCoin().get(1).getNum());
                //判断VIP状态，VIP会员现金提现免手续费
                if(userInfo.getVariables().getSpace() !=null  &&
                   !userInfo.getVariables().getSpace().get(0).getAvatarstatus().equals("0")){
                    if(userInfo.getVariables().getSpace().get(0).getAvatarstatus().equals("2")){
                        feeRate=Integer.valueOf(bankVars.getCoinTax());
                    }else{
                        feeRate=Integer.valueOf(bankVars.getCoinTax());
                    }
                    // With coin num 100 and coinTax "5": 100 - 100*5/100 = 95.00.
                    coinIncome-=coinIncome*feeRate/100;
                }else{
                    // Other users pay cashTax on cash and double coinTax on coin: cash 50 with
                    // cashTax "3" gives 48.50, coin 100 with coinTax "5" gives 90.00.
                    feeRate=Integer.valueOf(bankVars.getCashTax());
                    cashIncome-=cashIncome*feeRate/100;
                    coinIncome-=coinIncome*Integer.valueOf(bankVars.getCoinTax())*2/100;
                }
                // Clamps negative results to zero before they are shown.
                coinIncome=coinIncome<0?(float)0:coinIncome;
                cashIncome=cashIncome<0?(float)0:cashIncome;
                // Amounts are shown to two decimals with String.format under the default locale.
                extractCoin.setText(bankVars.getCoin().get(0).getTitle()+
                        "  可提（"+String.format("%.2f", coinIncome)+"元）");
                extractCash.setText(bankVars.getCoin().get(1).getTitle()+
                        "  可提（"+String.format("%.2f", cashIncome)+"元）");

            }

            // Attached only in the logged-in branch, so the confirm button does nothing before a
            // valid profile is read.
            btnConfirm.setOnClickListener(this);
        }

    }



	//提现对话框
    private void showExtractDialog(){
        // The recharge dialog layout is reused: its amount field is hidden and its texts replaced
        // to describe withdrawal methods.
        if(extractDialog==null){
            @SuppressLint("InflateParams")
            View dialogEntryRecharge = View.inflate(this, R.layout.dialog_recharge,null);
	        ImageView negativeButton = dialogEntryRecharge.findViewById(R.id.negativeButton);
	        negativeButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
			        extractDialog.dismiss();
		        }
	        });
            
	        LinearLayout modeWeChat = dialogEntryRecharge.findViewById(R.id.modeWeChat);
	        LinearLayout modeAliPay = dialogEntryRecharge.findViewById(R.id.modeAliPay);
	        modeWeChat.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
                    // A weChatExtract of "0" turns the WeChat tap into the "bull" notice instead
                    // of a request; otherwise platform "2" is submitted.
                    if(bankVars!=null && bankVars.getWeChatExtract().equals("0")){
                        showConfirmDialog("bull");
                    }else{
                        doExtract("2");
                    }
		        }
	        });
	        modeAliPay.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
			        // Alipay always submits as platform "1".
			        doExtract("1");
		        }
	        });

            EditText rechargeMoney = dialogEntryRecharge.findViewById(R.id.rechargeMoney);
            rechargeMoney.setVisibility(View.GONE);
            TextView dialogTitle = dialogEntryRecharge.findViewById(R.id.dialogTitle);
            TextView weChatTips = dialogEntryRecharge.findViewById(R.id.weChatTips);
            TextView aliPayTips = dialogEntryRecharge.findViewById(R.id.aliPayTips);
            TextView rechargeTips = dialogEntryRecharge.findViewById(R.id.rechargeTips);
            dialogTitle.setText("提现方式");
            weChatTips.setText("微信提现");
            aliPayTips.setText("支付宝提现");
            rechargeTips.setText("24小时内到账，请耐心等待!");

	        // Not cancelable, so it closes only through negativeButton or after a successful
	        // request.
	        extractDialog = new AlertDialog.Builder(this)
			        .setView(dialogEntryRecharge)
			        .setCancelable(false)
			        .create();
        }
        extractDialog.show();
    }

	//申请提现
	private void doExtract(final String platform){
		// Rechecks login state because the dialog can be reached only after setData but userInfo
		// may be null.
		if(userInfo==null || userInfo.getVariables().getMember_uid().equals("0")){
			Jump.loginVerify(this);
		}else{
            Map<String, String> map = new HashMap<>();
            map.put("platform", platform);
            map.put("vipExtract", vipExtract);
            // Amount and password are sent exactly as typed; here only emptiness of the amount is
            // checked, in onClick.
            map.put("money", extractMoney.getText().toString());
            map.put("password", extractPassword.getText().toString());
            map.put("subtx", "true");
            // The formhash from the profile accompanies both this request and the one in
            // autoExtract.
            map.put("formhash", userInfo.getVariables().getFormhash());

            NetUtils.post("http://server.example/plugin.php?id=yz_bank:index&ac=txing", map, new NetUtils.onDisposeListener() {

				@Override
				public void onBefore(String title) {
                }
                @Override
                public void onSuccess(String json) {
	                MessageEntity messageEntity = JSON.parseObject(json, MessageEntity.class);
	                // A null parse result leaves the dialog open with no message.
	                if(messageEntity!=null){
		                // Only the messageval "success" counts as accepted; any other value is
		                // passed to NetError.showMsg with its messagestr.
		                if(messageEntity.getMessageval().equals("success")){
							//尝试提交自动处理
							autoExtract(platform);
			                extractDialog.dismiss();
			                // The "extract" mode leads to the withdrawal log and closes this
			                // screen.
			                showConfirmDialog("extract");
		                }else{
			                NetError.showMsg(ExtractActivity.this, messageEntity.getMessageval(), messageEntity.getMessagestr());
		                }
	                }
                }

                @Override
                public void onFailure(int type) {
                    // 失败回调
					NetError.showError(ExtractActivity.this, type);
                }
            });
        }
	}

	//提现自动处理（微信或支付宝）
	private void autoExtract(String platform){
		if(userInfo==null || userInfo.getVariables().getMember_uid().equals("0")){
			Jump.loginVerify(this);
		}else{
			String url;
			// Platform "2" posts to the WeChat endpoint; any other value posts to the Alipay
			// endpoint.
			if(platform.equals("2")){
				url = "http://server.example/plugin.php?id=yz_base:wxpay&ac=pay&mobile=2";
			}else {
				url = "http://server.example/plugin.php?id=yz_base:alipay&ac=pay";
			}

            Map<String, String> map = new HashMap<>();
            map.put("subAuto", "true");
            map.put("formhash", userInfo.getVariables().getFormhash());

			// All three callbacks are empty, so neither success nor failure of this request
			// changes the screen.
			NetUtils.post(url, map, new NetUtils.onDisposeListener() {

				@Override
				public void onBefore(String title) {
				}

				@Override
				public void onSuccess(String json) {
				}

				@Override
				public void onFailure(int type) {
				}
			});
        }
	}


	//显示确认和引导对话框。
	private void showConfirmDialog(final String mode){
		// The dialog and its view are created once; the message and button listener are reset on
		// every call because mode differs between calls.
		if(confirmDialog==null){
			confirmView = View.inflate(this, R.layout.common_dialog_confirm,null);
            View negativeButton = confirmView.findViewById(R.id.negativeButton);
            negativeButton.setVisibility(View.GONE);
            TextView dialogTitle = confirmView.findViewById(R.id.dialogTitle);
            dialogTitle.setText("友情提示");

            confirmDialog = new AlertDialog.Builder(this)
                            .setView(confirmView)
                            .setCancelable(false)
                            .create();
		}
        TextView message = confirmView.findViewById(R.id.dialogContent);
        // Only "bull" selects the WeChat notice; every other mode, including "extract", shows the
        // success text.
        if(mode.equals("bull")){
            message.setText(Html.fromHtml("抱歉，不支付微信提现！<br><br>请选择支付宝提现<br><br>或者发布悬赏提现"));
        }else{
            message.setText(Html.fromHtml("恭喜您，提现成功<br><br>24小时内到账，请耐心等待"));
        }
        TextView positiveButton = confirmView.findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "bull" opens PostOrderActivity and keeps this screen; the other mode opens
                // ExtractLogActivity and finishes this one.
                if(mode.equals("bull")){
                    confirmDialog.dismiss();
                    Intent bull = new Intent(ExtractActivity.this,PostOrderActivity.class);
                    startActivity(bull);
                }else{
                    confirmDialog.dismiss();
                    Intent extract = new Intent(ExtractActivity.this,ExtractLogActivity.class);
                    startActivity(extract);
                    finish();
                }
            }
        });
		Dialog.dialogShowStyle(this, confirmDialog);
	}

	@Override
	public void onClick(View view) {
	    switch (view.getId()){
	    	case R.id.mAccount:
	    		// Reloads the profile so a login made after setData is seen here.
	    		userInfo = ((MyApplication) getApplication()).getUserProfile();
				if(userInfo==null || userInfo.getVariables().getMember_uid().equals("0")){
					Jump.loginVerify(this);
				}else{
					Intent extract = new Intent(this,UserProfileActivity.class);
					startActivity(extract);
				}
				break;
	        case R.id.btnConfirm:
		        // Clears any earlier error before revalidating the amount.
		        extractMoney.setError(null);
		        if (extractMoney.getText().toString().isEmpty()) {
			        extractMoney.setError("提现金额不能为空");
			        extractMoney.requestFocus();
		        }else{
			        // A non-empty amount opens the payout-method dialog; the request is sent only
			        // after a method is picked.
			        showExtractDialog();
		        }
		    break;
	    }
	}


	/**
	 * 设置悬赏任务
	 */
	private void setBiddingTask(){
        final LinearLayout biddingBox=findViewById(R.id.biddingBox);

        final CommonData commonData= ((MyApplication) getApplication()).getCommonData();
        // With no common data or no extract list, the box keeps its layout contents.
        if(commonData!=null && commonData.getExtract()!=null){

            final List<CommonBean> biddingTask = commonData.getExtract();

            // Cleared first so any earlier rows are not duplicated.
            biddingBox.removeAllViews();

            for(int i = 0; i < biddingTask.size(); i++) {
                // Rows whose tid is null or "0" are skipped, so each shown row can open a task.
                if (biddingTask.get(i).getTid()!=null && !biddingTask.get(i).getTid().equals("0")){
                    // The loop index is copied into a final variable for the click listener, which
                    // opens the task by its tid.
                    final int finalI = i;
                    @SuppressLint("InflateParams")
                    View newsFlowView = View.inflate(this, R.layout.item_task_list_bidding, null);
                    LinearLayout itemBox = newsFlowView.findViewById(R.id.itemBox);
                    itemBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Jump.taskView(ExtractActivity.this, biddingTask.get(finalI).getTid());
                        }
                    });

                    TextView title = newsFlowView.findViewById(R.id.title);
                    TextView reward = newsFlowView.findViewById(R.id.reward);
                    TextView rewardCredit = newsFlowView.findViewById(R.id.rewardCredit);
                    TextView type = newsFlowView.findViewById(R.id.type);
                    TextView className = newsFlowView.findViewById(R.id.className);
                    TextView num = newsFlowView.findViewById(R.id.num);

                    ImageView taskAvatar = newsFlowView.findViewById(R.id.taskAvatar);
                    ImageView vipFlag = newsFlowView.findViewById(R.id.vipFlag);
                    ImageView taskPacket = newsFlowView.findViewById(R.id.taskPacket);
                    ImageView taskBrowse = newsFlowView.findViewById(R.id.taskBrowse);
                    ImageView tagBidding = newsFlowView.findViewById(R.id.bidding);
                    tagBidding.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ExtractActivity.this,
                                    TaskBiddingActivity.class);
                            startActivity(intent);
                        }
                    });

                    // The avatar is fetched by the task's uid, with a placeholder shown until it
                    // loads.
                    String avatarUrl = "http://server.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+biddingTask.get(i).getUid();
                    Picasso.with(this).load(avatarUrl)
                            .placeholder(R.drawable.empty_avatar).into(taskAvatar);

                    title.setText(biddingTask.get(i).getTitle());
                    reward.setText(biddingTask.get(i).getReward()+"元");
                    num.setText(biddingTask.get(i).getPass()+"人已赚，剩余"+
                            biddingTask.get(i).getNum()+"个");
                    // Reward credit is shown only when present and not "0".
                    if(biddingTask.get(i).getRewardCredit()!=null &&
                            !biddingTask.get(i).getRewardCredit().equals("0")){
                        rewardCredit.setVisibility(View.VISIBLE);
                        rewardCredit.setText(biddingTask.get(i).getRewardCredit()+"牛毛");
                    }else{
                        rewardCredit.setVisibility(View.GONE);
                    }
                    type.setText(biddingTask.get(i).getType());
                    className.setText(biddingTask.get(i).getClassName());

                    if(biddingTask.get(i).getViper()!=null &&
                            !biddingTask.get(i).getViper().equals("0")){
                        vipFlag.setVisibility(View.VISIBLE);
                        // Viper "1" and "2" pick different flags; other non-zero values show the
                        // flag with the layout's default image.
                        if(biddingTask.get(i).getViper().equals("1")){
                            vipFlag.setImageResource(R.drawable.vip_flag);
                        }else if(biddingTask.get(i).getViper().equals("2")){
                            vipFlag.setImageResource(R.drawable.vips_flag);
                        }
                    }else{
                        vipFlag.setVisibility(View.GONE);
                    }

                    // Integer.valueOf throws NumberFormatException if packetCount or browseCount
                    // is not an integer string; a positive count shows the matching icon.
                    int packetCount = Integer.valueOf(biddingTask.get(i).getPacketCount());
                    if(packetCount>0){
                        taskPacket.setVisibility(View.VISIBLE);
                    }else{
                        taskPacket.setVisibility(View.GONE);
                    }
                    int browseCount = Integer.valueOf(biddingTask.get(i).getBrowseCount());
                    if(browseCount>0){
                        taskBrowse.setVisibility(View.VISIBLE);
                    }else{
                        taskBrowse.setVisibility(View.GONE);
                    }

                    biddingBox.addView(newsFlowView);
                }
            }
        }
    }
}
