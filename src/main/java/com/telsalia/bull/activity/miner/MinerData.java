/*
 * Holds one log-endpoint response as parsed by fastjson in MinerActivity: account and pool
 * amounts, the pending amount, a countdown, rule texts and a page of log entries. Fields are
 * filled through the setters by matching JSON keys. Most amounts arrive and stay as strings, so
 * callers compare them as text such as "0" or parse them themselves.
 */
package com.telsalia.bull.activity.miner;

import java.util.List;

public class MinerData {

	/**
	 * MinerActivity reads minerName, minerCount, bonusMoney, bonusSurplus, outputNum, timer,
	 * buyTips, addTips and log; the other fields are only carried.
	 */
	private String uid;
	private String bonusMoney;
	private String bonusSurplus;
	private String minerCount;
	private String minerFormat;
	private String incomeNum;
	/**
	 * "0" tells MinerActivity there is nothing to claim; any other value must parse as a float
	 * when the user taps to claim.
	 */
	private String outputNum;
	private String outputCash;
	private String outputCoin;
	private String outputPlus;
	private String buyLeast;
	private String minerPrice;
	private String coinName;
	private String cashName;
	private String minerName;
	private String incomeName;
	private String online;
	private int cycle;
	/**
	 * MinerActivity divides this by 3600 and by 60 to get the countdown's hours and minutes. As an
	 * int it stays 0 when the key is missing, which shows 0 hours and 0 minutes.
	 */
	private int timer;
	/**
	 * Both tip fields are passed to Html.fromHtml, so they may carry HTML markup.
	 */
	private String buyTips;
	private String addTips;
	private String help;
	/**
	 * Null when the response has no log key; MinerActivity's setAdapter handles that case.
	 */
	private List<LogBean> log;
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getBonusMoney() {
		return bonusMoney;
	}

	public void setBonusMoney(String bonusMoney) {
		this.bonusMoney = bonusMoney;
	}

	public String getBonusSurplus() {
		return bonusSurplus;
	}

	public void setBonusSurplus(String bonusSurplus) {
		this.bonusSurplus = bonusSurplus;
	}

	public String getMinerCount() {
		return minerCount;
	}

	public void setMinerCount(String minerCount) {
		this.minerCount = minerCount;
	}

	public String getMinerFormat() {
		return minerFormat;
	}

	public void setMinerFormat(String minerFormat) {
		this.minerFormat = minerFormat;
	}

	public String getIncomeNum() {
		return incomeNum;
	}

	public void setIncomeNum(String incomeNum) {
		this.incomeNum = incomeNum;
	}

	public String getOutputNum() {
		return outputNum;
	}

	public void setOutputNum(String outputNum) {
		this.outputNum = outputNum;
	}

	public String getOutputCash() {
		return outputCash;
	}

	public void setOutputCash(String outputCash) {
		this.outputCash = outputCash;
	}

	public String getOutputCoin() {
		return outputCoin;
	}

	public void setOutputCoin(String outputCoin) {
		this.outputCoin = outputCoin;
	}

	public String getOutputPlus() {
		return outputPlus;
	}

	public void setOutputPlus(String outputPlus) {
		this.outputPlus = outputPlus;
	}

	public String getBuyLeast() {
		return buyLeast;
	}

	public void setBuyLeast(String buyLeast) {
		this.buyLeast = buyLeast;
	}

	public String getMinerPrice() {
		return minerPrice;
	}

	public void setMinerPrice(String minerPrice) {
		this.minerPrice = minerPrice;
	}

	public String getCoinName() {
		return coinName;
	}

	public void setCoinName(String coinName) {
		this.coinName = coinName;
	}

	public String getCashName() {
		return cashName;
	}

	public void setCashName(String cashName) {
		this.cashName = cashName;
	}

	public String getMinerName() {
		return minerName;
	}

	public void setMinerName(String minerName) {
		this.minerName = minerName;
	}

	public String getIncomeName() {
		return incomeName;
	}

	public void setIncomeName(String incomeName) {
		this.incomeName = incomeName;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}

	public String getBuyTips() {
		return buyTips;
	}

	public void setBuyTips(String buyTips) {
		this.buyTips = buyTips;
	}

	public String getAddTips() {
		return addTips;
	}

	public void setAddTips(String addTips) {
		this.addTips = addTips;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	/**
	 * Returns the list object itself, and MinerActivity appends later pages to it in place.
	 */
	public List<LogBean> getLog() {
		return log;
	}

	public void setLog(List<LogBean> log) {
		this.log = log;
	}

	/**
	 * One log row. MinerAdapter shows only its title and dateline; the other fields are filled
	 * from JSON without being read by MinerActivity or MinerAdapter.
	 */
	public static class LogBean {

		private String lid;
		private String uid;
		private String username;
		private String robber;
		private String type;
		private String num;
		private String dateline;
		private String title;

		public String getLid() {
			return lid;
		}

		public void setLid(String lid) {
			this.lid = lid;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getRobber() {
			return robber;
		}

		public void setRobber(String robber) {
			this.robber = robber;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getNum() {
			return num;
		}

		public void setNum(String num) {
			this.num = num;
		}

		public String getDateline() {
			return dateline;
		}

		public void setDateline(String dateline) {
			this.dateline = dateline;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
