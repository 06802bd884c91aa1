/*
 * Serializable profile of a user, with identity, verification state, several balances and login
 * times, all stored as strings. Setters store values unchanged and getters return them. No field
 * is validated or converted here, so callers must parse numeric amounts themselves. toString gives
 * a one-line text form of most fields.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;

public class LoginResult implements Serializable {

    /**
     * Keeping this fixed at 1 lets serialized copies load again after changes that Java
     * serialization treats as compatible, such as adding a field.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String nickname;
    private String headportrait;
    private String realname;
    private String bindphone;
    private String idcard;
    private String driverlicense;
    /**
     * Kept as raw text; no code here interprets its values.
     */
    private String realnamecertification;
    // 押金提现申请状态
    private String userstate;
    // 余额
    private String balance;
    //押金
    private String deposit;
    //加价用户余额
    private String raisebalance;
    //霸王
    private String israiseuser;
    //霸王金额
    private String balance2;
    //卡余额
    private String cardbalance;

	/**
	 * registriontime and lastlogintime are plain strings with no date parsing or ordering.
	 */
	private String registriontime;
    private String lastlogintime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public void setHeadportrait(String headportrait) {
        this.headportrait = headportrait;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getBindphone() {
        return bindphone;
    }

    public void setBindphone(String bindphone) {
        this.bindphone = bindphone;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getDriverlicense() {
        return driverlicense;
    }

    public void setDriverlicense(String driverlicense) {
        this.driverlicense = driverlicense;
    }

    public String getRealnamecertification() {
        return realnamecertification;
    }

    public void setRealnamecertification(String realnamecertification) {
        this.realnamecertification = realnamecertification;
    }

    /**
     * balance, raisebalance, balance2, deposit and cardbalance are separate amounts; nothing here
     * sums or compares them.
     */
    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getRaisebalance() {
        return raisebalance;
    }

    public void setRaisebalance(String raisebalance) {
        this.raisebalance = raisebalance;
    }

    public String getRegistriontime() {
        return registriontime;
    }

    public void setRegistriontime(String registriontime) {
        this.registriontime = registriontime;
    }

    public String getLastlogintime() {
        return lastlogintime;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }


    public String getUserstate() {
        return userstate;
    }

    public void setUserstate(String userstate) {
        this.userstate = userstate;
    }

    /**
     * Includes id through lastlogintime, plus userstate. deposit, israiseuser, balance2 and
     * cardbalance do not appear in the text. A null field prints as "null".
     */
    @Override
    public String toString() {
        return "LoginResult [id=" + id + ", nickname=" + nickname + ", headportrait=" + headportrait + ", realname="
               + realname + ", bindphone=" + bindphone + ", idcard=" + idcard + ", driverlicense=" + driverlicense
               + ", realnamecertification=" + realnamecertification
               + ", balance=" + balance + ", raisebalance=" + raisebalance + ", registriontime="
               + registriontime + ", lastlogintime=" + lastlogintime + ", userstate="+userstate+"]";
    }

	/**
	 * These accessors for israiseuser, balance2, deposit and cardbalance follow the same
	 * pass-through pattern as the ones above.
	 */
	public String getIsraiseuser() {
		return israiseuser;
	}

	public void setIsraiseuser(String israiseuser) {
		this.israiseuser = israiseuser;
	}

	public String getBalance2() {
		return balance2;
	}

	public void setBalance2(String balance2) {
		this.balance2 = balance2;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public String getCardbalance() {
		return cardbalance;
	}

	public void setCardbalance(String cardbalance) {
		this.cardbalance = cardbalance;
	}
}
